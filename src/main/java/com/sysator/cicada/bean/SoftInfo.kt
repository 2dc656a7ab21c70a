/*
 * Pairs a sort way with a sort type, read from the sort_way and sort_type JSON keys, and parcels
 * them as two ints. Building it in Kotlin without arguments gives 1 for both.
 */
package com.sysator.cicada.bean

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SoftInfo(
    @SerializedName("sort_way") val sortWay: Int = 1,
    @SerializedName("sort_type") val sortType: Int = 1
) : Parcelable {
    constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readInt())

    /**
     * The write order, sortWay then sortType, must match the order in which the parcel constructor
     * reads them.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(sortWay)
        parcel.writeInt(sortType)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SoftInfo> {
        override fun createFromParcel(parcel: Parcel): SoftInfo = SoftInfo(parcel)

        override fun newArray(size: Int): Array<SoftInfo?> = arrayOfNulls(size)
    }
}
