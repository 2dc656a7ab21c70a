/*
 * Holds one calendar entry's colour, start and end times, title and creation time, with Gson names
 * for the JSON keys and a hand-written Parcelable form so it can be passed between Android
 * components.
 */
package com.sysator.cicada.todo.calendar

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class MonthCalendarBean(
    @SerializedName("calendar_color")
    val calendarColor: Int = 0,//颜色缩影
    @SerializedName("start_time")
    val startTime: String = "",//： 开始时间
    @SerializedName("end_time")
    var endTime: String,//结束时间
    val title: String = "",
    @SerializedName("create_time")
    val createTime: String = ""
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Fields are written in constructor order, and createFromParcel reads them back in that same
     * order, so reordering only one side would shift every later value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(calendarColor)
        parcel.writeString(startTime)
        parcel.writeString(endTime)
        parcel.writeString(title)
        parcel.writeString(createTime)
    }

    companion object CREATOR : Parcelable.Creator<MonthCalendarBean> {
        /**
         * Each string read is asserted non-null because all four string fields are non-nullable.
         */
        override fun createFromParcel(parcel: Parcel) = MonthCalendarBean(parcel.readInt(),parcel.readString()!!,parcel.readString()!!,parcel.readString()!!,parcel.readString()!!)
        override fun newArray(size: Int): Array<MonthCalendarBean?> = arrayOfNulls(size)
    }
}
