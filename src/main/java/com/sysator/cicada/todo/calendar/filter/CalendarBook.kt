/*
 * Holds one calendar's settings, mapped by Gson from snake_case JSON keys, and can be written to
 * and read back from a Parcel. The Parcel constructor reads the fourteen fields in exactly the
 * order and type that writeToParcel writes them, and CREATOR rebuilds instances through that
 * constructor.
 */
package com.sysator.cicada.todo.calendar.filter

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class CalendarBook(
    @SerializedName("calendar_color")
    var calendarColor: Int = 1,
    @SerializedName("calendar_name")
    var calendarName: String = "",
    @SerializedName("calendar_type")
    var calendarType: Int = 1,
    @SerializedName("calendar_id")
    var calendarId: String? = "",
    var url: String? = "",
    var id: String = "",
    @SerializedName("is_common")
    var isCommon: Int = 0,
    @SerializedName("is_share_colleague")
    var isShareColleague: Int = 0,
    @SerializedName("share_user_id")
    var shareUserId: String? = "",
    var status: Int = 0,
    var sort: Int = 0,
    var checked:Boolean=false,
    @SerializedName("subscription_url")
    var subscriptionUrl: String = "",
    var source:String="index"
) :Parcelable{
    // Reverses the color code into a palette index.
    val color: Int get() {
        // With the default calendarColor of 1 this yields 8, a code of 9 yields 0, and any code
        // above 9 gives a negative result.
        return 9 - calendarColor
    }

    /**
     * Reads must mirror the order in writeToParcel; the non-null String fields use !!, so a null
     * read for calendarName, id, subscriptionUrl or source throws here, while calendarId, url and
     * shareUserId may come back null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt() != 0,
        parcel.readString()!!,
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(calendarColor)
        parcel.writeString(calendarName)
        parcel.writeInt(calendarType)
        parcel.writeString(calendarId)
        parcel.writeString(url)
        parcel.writeString(id)
        parcel.writeInt(isCommon)
        parcel.writeInt(isShareColleague)
        parcel.writeString(shareUserId)
        parcel.writeInt(status)
        parcel.writeInt(sort)
        // checked is stored as 1 or 0, and the Parcel constructor maps any nonzero int back to
        // true.
        parcel.writeInt(if (checked) 1 else 0)
        parcel.writeString(subscriptionUrl)
        parcel.writeString(source)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CalendarBook> {
        override fun createFromParcel(parcel: Parcel): CalendarBook {
            return CalendarBook(parcel)
        }

        override fun newArray(size: Int): Array<CalendarBook?> {
            return arrayOfNulls(size)
        }
    }
}
