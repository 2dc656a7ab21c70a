/*
 * Carries a count and a list of calendar events through an Android Parcel. writeToParcel writes
 * the count, then the list size, then each event using CalendarEventInfo's own writer.
 * createFromParcel reads these back in exactly that order, so any change to one side must be
 * mirrored on the other.
 */
package com.sysator.cicada.todo.calendar.fragment

import android.os.Parcel
import android.os.Parcelable

data class CalendarEventBean(
    val count: Int,
    val results: ArrayList<CalendarEventInfo> = ArrayList()
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<CalendarEventBean> {
        override fun createFromParcel(parcel: Parcel): CalendarEventBean {
            val count = parcel.readInt()
            // The list is stored as its size followed by each entry
            val resultSize = parcel.readInt()
            // Passing resultSize only presets the list's capacity. A size of 0 makes repeat do
            // nothing, which leaves results empty.
            val newResultList = ArrayList<CalendarEventInfo>(resultSize)
            repeat(resultSize) {
                val newEventInfo = CalendarEventInfo.createFromParcel(parcel)
                newResultList.add(newEventInfo)
            }
            return CalendarEventBean(count, newResultList)
        }

        override fun newArray(size: Int): Array<CalendarEventBean?> = arrayOfNulls(size)
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(this.count)
        parcel.writeInt(this.results.size)
        this.results.forEach {
            it.writeToParcel(parcel, 0)
        }
    }


}
