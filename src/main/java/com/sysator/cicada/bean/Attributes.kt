/*
 * Parcelable with no fields: writing stores a single 1 as a marker, and reading builds a new empty
 * instance when that int is nonzero, otherwise null.
 */
package com.sysator.cicada.bean

import android.os.Parcel
import android.os.Parcelable

class Attributes() : Parcelable {
    companion object CREATOR : Parcelable.Creator<Attributes> {
        override fun createFromParcel(parcel: Parcel): Attributes? {
            return if (parcel.readInt() != 0) {
                Attributes()
            } else null
        }

        override fun newArray(size: Int): Array<Attributes?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }
}
