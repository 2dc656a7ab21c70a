/*
 * Wraps an optional list of interest details and parcels it as a null flag, a count, and each
 * InterestInfo written back to back. The Parcel constructor reads them in the same sequence.
 */
package com.sysator.cicada.tools.calculator.penalsum

import android.os.Parcel
import android.os.Parcelable

import java.util.ArrayList

/**
 * ％％pbc利率情况
 * @property details List<InterestInfo>? 利息详情
 * @constructor
 */
data class PBC(val details: List<InterestInfo>? = null ) : Parcelable {
    companion object CREATOR : Parcelable.Creator<PBC> {
        override fun createFromParcel(parcel: Parcel): PBC {
            return PBC(parcel)
        }

        override fun newArray(size: Int): Array<PBC?> {
            return arrayOfNulls(size)
        }
    }

    constructor(parcel: Parcel) : this(
        if(parcel.readInt()!=0){
            ArrayList<InterestInfo>().apply {
                val size = parcel.readInt()
                var cout = size
                // Reads exactly size entries by calling InterestInfo's creator directly, because
                // writeToParcel stores items with no per-item marker.
                while (cout != 0){
                    this.add(InterestInfo.CREATOR.createFromParcel(parcel))
                    --cout
                }
            }
        }else{
            null
        }
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (details != null) {
            parcel.writeInt(1)
            parcel.writeInt(details.size)
            details.forEach {
                it.writeToParcel(parcel, 0)
            }
        }else{
            parcel.writeInt(0)
        }
    }


}
