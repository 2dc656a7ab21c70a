/*
 * Holds one calendar account and moves it between components as a Parcelable. The Gson key
 * "calendar_book_type" maps the type field, and the parcel holds the type, then the id.
 */
package com.sysator.cicada.todo.calendar

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 日历账号
 */
data class CalendarBook(
        @SerializedName("calendar_book_type")
        var calendarBookType: Int = 1,//日历账号类型，1-默认日历账号 2-三方日历同步
        var id: String// 日历账号唯一标识
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The field order here must match the read order in createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, i: Int) {
        parcel.writeInt(calendarBookType)
        parcel.writeString(id)
    }

    companion object CREATOR : Parcelable.Creator<CalendarBook> {
        override fun createFromParcel(parcel: Parcel): CalendarBook {
            // Throws if the id read back is null, since id is a non-null String.
            return CalendarBook(parcel.readInt(), parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<CalendarBook?> {
            return arrayOfNulls(size)
        }
    }
}
