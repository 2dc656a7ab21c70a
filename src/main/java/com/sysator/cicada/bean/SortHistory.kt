/*
 * Records which sort settings were used for a filter string, with the settings nested under the
 * sort_info JSON key.
 */
package com.sysator.cicada.bean

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SortHistory(
    val filter: String,
    @SerializedName("sort_info")
    val sortInfo: SoftInfo
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        SoftInfo.CREATOR.createFromParcel(parcel)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(filter)
        // The nested SoftInfo is written inline with no type header. The constructor must
        // therefore read it through SoftInfo.CREATOR at the same position, straight after the
        // filter string.
        sortInfo.writeToParcel(parcel, 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<SortHistory> {
        override fun createFromParcel(parcel: Parcel): SortHistory = SortHistory(parcel)

        override fun newArray(size: Int): Array<SortHistory?> = arrayOfNulls(size)
    }
}
