/*
 * Mutable Parcelable record of three strings and two ints.
 */
package com.sysator.cicada.bean

import android.os.Parcel
import android.os.Parcelable

data class BusinessCategory(
    var id: String,
    var pid: String,
    var name: String,
    var level: Int,
    var type: Int
) :
    Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(pid)
        parcel.writeString(name)
        parcel.writeInt(level)
        parcel.writeInt(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BusinessCategory> {
        /**
         * Reads must follow the write order exactly (id, pid, name, level, type), since a Parcel
         * holds values by position. Each string read is asserted non-null and throws if null.
         */
        override fun createFromParcel(parcel: Parcel): BusinessCategory {
            return BusinessCategory(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<BusinessCategory?> {
            return arrayOfNulls(size)
        }
    }
}
