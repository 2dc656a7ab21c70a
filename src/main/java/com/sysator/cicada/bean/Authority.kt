/*
 * Wraps one string read from the JSON key authority and parcels it as a single string;
 * createFromParcel throws if that string comes back null.
 */
package com.sysator.cicada.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Authority(@SerializedName("authority") val authority: String): Parcelable {
    companion object CREATOR : Parcelable.Creator<Authority> {
        override fun createFromParcel(parcel: Parcel): Authority {
            return Authority(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<Authority?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(authority)
    }
}
