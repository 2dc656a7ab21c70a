/*
 * Holds one calendar entry that Gson reads from snake_case JSON keys. It implements Parcelable by
 * hand so it can be passed through Android Bundles or Intents, writing and reading its eleven
 * fields in one fixed order.
 */
package com.sysator.cicada.todo.calendar

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 日历条目
 */
data class DayCalendarBean(
        // 颜色
        @SerializedName("calendar_color")
        val calendarColor: Int = 0,
        @SerializedName("calendar_id")
        val calendarId: String = "",
        @SerializedName("start_time")
        val startTime: String = "",
        @SerializedName("end_time")
        var endTime: String,
        var id: String,
        @SerializedName("task_id")
        var taskId: String,
        @SerializedName("event_type")
        val eventType: Int,
        val title: String,
        @SerializedName("user_id")
        val userId: String,
        @SerializedName("user_name")
        val userName: String,
        @SerializedName("create_time")
        val createTime: String
) : Parcelable {
    /**
     * Writes the fields in constructor order, and createFromParcel reads them back in the same
     * sequence, so adding, removing or reordering a field means changing both.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(calendarColor)
        parcel.writeString(calendarId)
        parcel.writeString(startTime)
        parcel.writeString(endTime)
        parcel.writeString(id)
        parcel.writeString(taskId)
        parcel.writeInt(eventType)
        parcel.writeString(title)
        parcel.writeString(userId)
        parcel.writeString(userName)
        parcel.writeString(createTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Android uses to
     * rebuild Parcelable objects.
     */
    companion object CREATOR : Parcelable.Creator<DayCalendarBean> {
        override fun createFromParcel(parcel: Parcel): DayCalendarBean {
            // Each readString is asserted non-null with !!, so a parcel holding a null string
            // throws an exception instead of producing an entry.
            return DayCalendarBean(parcel.readInt(), parcel.readString()!!, parcel.readString()!!, parcel.readString()!!,
                    parcel.readString()!!, parcel.readString()!!, parcel.readInt(), parcel.readString()!!,
                    parcel.readString()!!, parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<DayCalendarBean?> {
            return arrayOfNulls(size)
        }
    }
}
