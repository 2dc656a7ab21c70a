/*
 * Carries a day date and the list of selected CalendarBook entries, named for JSON as "day_date"
 * and "select_calendar_list", and parcelled as the date, then a count, then each book in turn.
 */
package com.sysator.cicada.todo.calendar

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class RequestDayCalendarBean(
    @SerializedName("day_date")
    var dayDate: String,//当前时间
    @SerializedName("select_calendar_list")
    var choiceCalendar: ArrayList<CalendarBook> = arrayListOf()
) : Parcelable{

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(dayDate)
        // The count goes before the books so that createFromParcel knows how many CalendarBook
        // records to read; an empty list writes 0 and the read loop never runs.
        parcel.writeInt(choiceCalendar.size)
        choiceCalendar.forEach { it.writeToParcel(parcel, 0) }
    }

    companion object CREATOR : Parcelable.Creator<RequestDayCalendarBean> {
        override fun createFromParcel(parcel: Parcel): RequestDayCalendarBean {
            val dayDate = parcel.readString()
            val list = arrayListOf<CalendarBook>()
            var size = parcel.readInt()
            while (size!=0){
                list.add(CalendarBook.CREATOR.createFromParcel(parcel))
                size--
            }
            return RequestDayCalendarBean(dayDate!!, choiceCalendar = list)
        }

        override fun newArray(size: Int): Array<RequestDayCalendarBean?> = arrayOfNulls(size)
    }
}
