/*
 * Groups a named, sorted list of CalendarBook entries with a type code, mapped from JSON by Gson
 * and passed around as a Parcelable. The book list is flattened as a count followed by each book's
 * own fields, and the Parcel constructor rebuilds it in the same sequence.
 */
package com.sysator.cicada.todo.calendar.filter

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class CalendarFilterBean(
    val name: String = "",
    val sort: Int =0,
    @SerializedName("calendar_book_type")
    val calendarBookType:Int=0,
    @SerializedName("calendar_book")
    val calendarBook:ArrayList<CalendarBook> = ArrayList(),
):Parcelable{
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        ArrayList<CalendarBook>().apply {
            // The count comes first, so an empty list writes 0 and reads back as no books.
            val size = parcel.readInt()
            repeat(size) {
                add(CalendarBook.createFromParcel(parcel))
            }
        }
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeInt(sort)
        parcel.writeInt(calendarBookType)
        parcel.writeInt(calendarBook.size)
        calendarBook.forEach {
            // Books carry no length prefix of their own, so they must be read back one after
            // another in this order.
            it.writeToParcel(parcel, 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR: Parcelable.Creator<CalendarFilterBean> {
        override fun createFromParcel(parcel: Parcel): CalendarFilterBean {
            return CalendarFilterBean(
                parcel
            )
        }

        override fun newArray(size: Int): Array<CalendarFilterBean?> {
            return arrayOfNulls(size)
        }
    }
}
