/*
 * Approval participant that Gson reads from snake_case keys and that Android passes between
 * components as a Parcelable.
 */
package com.sysator.cicada.cooperate.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ApprovalUser(
        @SerializedName("user_id")
        val userId: String?,
        @SerializedName("user_name")
        val userName: String?,
        val phone: String?,
        @SerializedName("user_head_image")
        val headImage: String?
) : Parcelable {
    /**
     * Reads the four strings in the order writeToParcel writes them; changing one order without
     * the other would put values into the wrong fields.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userId)
        parcel.writeString(userName)
        parcel.writeString(phone)
        parcel.writeString(headImage)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR because Android finds a Parcelable's creator through a static field of that
     * name.
     */
    companion object CREATOR : Parcelable.Creator<ApprovalUser> {
        override fun createFromParcel(parcel: Parcel): ApprovalUser {
            return ApprovalUser(parcel)
        }

        override fun newArray(size: Int): Array<ApprovalUser?> {
            return arrayOfNulls(size)
        }
    }
}
