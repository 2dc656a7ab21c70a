/*
 * A parcelable type with no fields, sent as a single int. Reading that int back gives a new
 * instance when it is non-zero and null when it is zero.
 */
package com.sysator.cicada.time

import android.os.Parcel
import android.os.Parcelable

class CreateTimeBean() : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    // Writes a presence marker only; CREATOR returns null when it reads zero.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }

    class Creator : Parcelable.Creator<CreateTimeBean> {
        override fun createFromParcel(input: Parcel): CreateTimeBean? {
            return when (input.readInt() != 0) {
                true -> CreateTimeBean()
                false -> null
            }
        }

        /**
         * The array starts filled with nulls, which fits the null that createFromParcel can
         * return.
         */
        override fun newArray(size: Int): Array<CreateTimeBean?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CreateTimeBean> = Creator()
    }
}
