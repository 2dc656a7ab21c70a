/*
 * Parcelable pair of a password and a url, both defaulting to empty strings, so the two can travel
 * between Android components.
 */
package com.sysator.cicada.cooperate.entity

import android.os.Parcel
import android.os.Parcelable

data class TaskShareInfo(val password: String = "", val url: String = "") : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(password)
        parcel.writeString(url)
    }

    companion object CREATOR : Parcelable.Creator<TaskShareInfo> {
        override fun createFromParcel(parcel: Parcel): TaskShareInfo {
            // Parcel strings are read back by position, so this order must match writeToParcel:
            // password first, then url.
            return TaskShareInfo(parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<TaskShareInfo?> {
            return arrayOfNulls(size)
        }
    }

}
