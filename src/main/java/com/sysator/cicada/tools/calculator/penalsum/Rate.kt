/*
 * Pairs a rate type code with its display name and makes the pair Parcelable. Data-class equality
 * lets callers compare a Rate against preset values.
 */
package com.sysator.cicada.tools.calculator.penalsum

import android.os.Parcel
import android.os.Parcelable

data class Rate(val type: String, val typeName: String) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
        dest.writeString(typeName)
    }

    class Creator : Parcelable.Creator<Rate> {
        override fun createFromParcel(source: Parcel): Rate {
            // Both strings must have been written non-null, because a null read fails the !!
            // check.
            return Rate(source.readString()!!, source.readString()!!)
        }

        override fun newArray(size: Int): Array<Rate?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Rate> = Creator()
    }
}
