/*
 * A Parcelable with no state of its own. Writing puts a single int 1 into the parcel. The Creator
 * reads that int back and returns a new Extend when it is nonzero, or null when it is 0.
 */
package com.sysator.cicada.bean

import android.os.Parcel
import android.os.Parcelable

class Extend : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // marker that an instance is present
        parcel.writeInt(1)
    }
    override fun describeContents(): Int {
        return 0
    }

    class Creator :
        Parcelable.Creator<Extend?> {
        override fun createFromParcel(parcel: Parcel): Extend? {
            // Reading exactly one int keeps later values in a shared parcel aligned.
            return if (parcel.readInt() != 0) Extend() else null
        }

        override fun newArray(size: Int): Array<Extend?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Extend?> = Creator()
    }
}
