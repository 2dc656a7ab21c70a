/*
 * Describes one calendar event parsed from JSON and lets it travel in an Android Parcel. Each
 * SerializedName annotation maps a snake_case key to a property, and unannotated properties use
 * their own names. writeToParcel emits the 28 properties in declaration order, writing booleans as
 * 1 or 0 ints. createFromParcel reads them back in the identical sequence and passes them
 * positionally to the constructor. The parcel holds no field names, so adding, removing or
 * reordering a property requires matching edits in the writer, the reader and the constructor
 * call.
 */
package com.sysator.cicada.todo.calendar.fragment

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class CalendarEventInfo(

    @SerializedName("case_id")
    val caseId: String = "",

    @SerializedName("case_name")
    val caseName: String = "",

    @SerializedName("case_type")
    val caseType: String = "",

    @SerializedName("calendar_color")
    val calendarColor: Int,

    @SerializedName("calendar_id")
    val calendarId: String,

    @SerializedName("calendar_name")
    val calendarName: String,

    @SerializedName("end_time")
    val endTime: String,

    @SerializedName("start_time")
    val startTime: String,

    val id: String,

    @SerializedName("share_event_id")
    val shareEventId: String,

    @SerializedName("share_event_stauts")
    val shareEventStauts: Int,

    @SerializedName("task_id")
    val taskId: String,

    val title: String,

    @SerializedName("update_repeat")
    val updateRepeat: Boolean,

    @SerializedName("event_type")
    val eventType: Int,

    val address: String,

    @SerializedName("user_id")
    val userId: String,

    @SerializedName("user_name")
    val userName: String,

    @SerializedName("event_repeat")
    val eventRepeat: Int,

    @SerializedName("is_all_day")
    val isAllDay: Boolean,

    @SerializedName("is_end_time")
    val isEndTime: Boolean,

    val note: String,

    @SerializedName("operate_status")
    val operateStatus: Int,

    val remind: String,

    @SerializedName("repeat_id")
    val repeatId: String,

    @SerializedName("create_time")
    val createTime: String,

    @SerializedName("complete_status")
    val completeStatus: Int,

    @SerializedName("modify_time")
    val modifyTime: String
): Parcelable {
    companion object CREATOR : Parcelable.Creator<CalendarEventInfo> {
        /**
         * Each read must match the type and position of the corresponding write in writeToParcel.
         * Reading an Int where a String was written, or skipping a value, shifts every later
         * field.
         */
        override fun createFromParcel(parcel: Parcel): CalendarEventInfo {
            val caseId = parcel.readString()
            val caseName = parcel.readString()
            val caseType = parcel.readString()
            val calendarColor = parcel.readInt()
            val calendarId = parcel.readString()
            val calendarName = parcel.readString()
            val endTime = parcel.readString()
            val startTime = parcel.readString()
            val id = parcel.readString()
            val sharedEventId = parcel.readString()
            val sharedEventStatus = parcel.readInt()
            val taskId = parcel.readString()
            val title = parcel.readString()
            // Booleans travel as ints, so any non-zero value reads as true, while the writer only
            // emits 1 or 0. This value fills the updateRepeat property.
            val isUpdated = parcel.readInt() != 0
            val eventType = parcel.readInt()
            val address = parcel.readString()
            val userId = parcel.readString()
            val userName = parcel.readString()
            val eventRepeat = parcel.readInt()
            val isAllDay = parcel.readInt() != 0
            val isEndTime = parcel.readInt() != 0
            val note = parcel.readString()
            val operateStatus = parcel.readInt()
            val remind = parcel.readString()
            val repeatId = parcel.readString()
            val createTime = parcel.readString()
            val completeStatus = parcel.readInt()
            val modifyTime = parcel.readString()
            // These arguments are positional, so they must follow the constructor's declaration
            // order. The defaults for caseId, caseName and caseType never apply here, because all
            // three are passed explicitly.
            val newEvent = CalendarEventInfo(
                caseId, caseName, caseType, calendarColor,
                calendarId, calendarName, endTime, startTime,
                id, sharedEventId, sharedEventStatus, taskId, title,
                isUpdated, eventType, address, userId, userName,
                eventRepeat, isAllDay, isEndTime, note, operateStatus,
                remind, repeatId, createTime, completeStatus, modifyTime
            )
            return newEvent
        }

        /**
         * Returns an array of nulls that the framework fills when it unparcels arrays of this
         * type.
         */
        override fun newArray(size: Int): Array<CalendarEventInfo?> = arrayOfNulls(size)
    }

    override fun describeContents() = 0

    // The flags argument is not consulted. The write order here is exactly the order
    // createFromParcel reads, and CalendarEventBean calls this once per list entry.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.caseId)
        parcel.writeString(this.caseName)
        parcel.writeString(this.caseType)
        parcel.writeInt(this.calendarColor)
        parcel.writeString(this.calendarId)
        parcel.writeString(this.calendarName)
        parcel.writeString(this.endTime)
        parcel.writeString(this.startTime)
        parcel.writeString(this.id)
        parcel.writeString(this.shareEventId)
        parcel.writeInt(this.shareEventStauts)
        parcel.writeString(this.taskId)
        parcel.writeString(this.title)
        // Encodes updateRepeat as 1 for true and 0 for false, matching the != 0 test used on read.
        parcel.writeInt(if (this.updateRepeat)  1 else 0)
        parcel.writeInt(this.eventType)
        parcel.writeString(this.address)
        parcel.writeString(this.userId)
        parcel.writeString(this.userName)
        parcel.writeInt(this.eventRepeat)
        parcel.writeInt(if (this.isAllDay) 1 else 0)
        parcel.writeInt(if (this.isEndTime) 1 else 0)
        parcel.writeString(this.note)
        parcel.writeInt(this.operateStatus)
        parcel.writeString(this.remind)
        parcel.writeString(this.repeatId)
        parcel.writeString(this.createTime)
        parcel.writeInt(this.completeStatus)
        parcel.writeString(this.modifyTime)
    }

}
