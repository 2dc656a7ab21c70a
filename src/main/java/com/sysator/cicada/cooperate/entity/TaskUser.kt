/*
 * Parcelable user summary holding a head image, a name and a user id, all nullable and defaulting
 * to null. Parcel stores strings by position, so writeToParcel and CREATOR must keep the same
 * field order.
 */
package com.sysator.cicada.cooperate.entity

import android.os.Parcel
import android.os.Parcelable

data class TaskUser(
    var headImage:String?=null,
    var name:String?=null,
    var userId:String?=null): Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(headImage)
        parcel.writeString(name)
        parcel.writeString(userId)
    }

    companion object CREATOR : Parcelable.Creator<TaskUser> {
        override fun createFromParcel(parcel: Parcel): TaskUser {
            // Each value is passed through as read, so a field written as null comes back as null.
            return TaskUser(
                parcel.readString(),
                parcel.readString(),
                parcel.readString())
        }

        override fun newArray(size: Int): Array<TaskUser?> {
            return arrayOfNulls(size)
        }
    }

}
