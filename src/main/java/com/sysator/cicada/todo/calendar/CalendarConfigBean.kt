/*
 * Holds the user's chosen calendar accounts, read by Gson from "select_calendar_list", and writes
 * them to a parcel by hand. The list goes in as a count followed by each CalendarBook's own
 * fields, and is read back in the same order.
 */
package com.sysator.cicada.todo.calendar

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 用户个人设置日历账号集合
 */
data class CalendarConfigBean(
        @SerializedName("select_calendar_list")
        var choiceCalendar: ArrayList<CalendarBook> = ArrayList()
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each book is written inline with no class name, so createFromParcel must read them with
     * CalendarBook's creator. For two books the parcel holds 2, then type and id, then type and
     * id.
     */
    override fun writeToParcel(parcel: Parcel, i: Int) {
        parcel.writeInt(choiceCalendar.size)
        choiceCalendar.forEach {
            it.writeToParcel(parcel, 0)
        }
    }

    companion object CREATOR : Parcelable.Creator<CalendarConfigBean> {
        override fun createFromParcel(parcel: Parcel): CalendarConfigBean {
            // The count written first sets how many books are read; a count of 0 gives an empty
            // list.
            val size = parcel.readInt()
            return CalendarConfigBean(ArrayList<CalendarBook>(size).apply {
                var remaining = size
                while (remaining != 0) {
                    add(CalendarBook.createFromParcel(parcel))
                    remaining--
                }
            })
        }

        override fun newArray(size: Int): Array<CalendarConfigBean?> {
            return arrayOfNulls(size)
        }
    }
}
