/*
 * Holds one child entry nested in a MemberBean, with Gson keys for name, color, image and
 * workforce. It crosses process boundaries as a Parcelable: writeToParcel sends six fields in a
 * fixed order, and CREATOR reads them back in that order. MemberBean's own parcel code calls both,
 * one child after another.
 */
package com.sysator.cicada.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class MemberBeanChildren(
    val id: String = "",
    @SerializedName("user_name")
    val name: String? = null,
    @SerializedName("headcolor")
    var colorFlag: Int = 0,
    @SerializedName("user_head_image")
    val imageUrl: String? = null,
    @SerializedName("workforce")
    val workForce: Boolean,
    val phone: String? = null
) : Parcelable {
    /** Callers that name name and imageUrl username and avatar. */
    constructor(username: String?, avatar: String?, colorFlag: Int, workForce: Boolean, phone: String? = null) :
            this("", username, colorFlag, avatar, workForce, phone)

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order id, name, colorFlag, imageUrl, workForce, phone must match the argument order in
     * CREATOR.createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeInt(colorFlag)
        parcel.writeString(imageUrl)
        parcel.writeInt(if (workForce) 1 else 0)
        parcel.writeString(phone)
    }

    /**
     * Naming the companion CREATOR exposes it as the class's static CREATOR, and MemberBean reads
     * each child through it.
     */
    companion object CREATOR : Parcelable.Creator<MemberBeanChildren> {
        override fun createFromParcel(parcel: Parcel): MemberBeanChildren {
            // The arguments are evaluated left to right, so each read matches the write order; id
            // is asserted non-null because it is always written from a non-null String.
            return MemberBeanChildren(
                parcel.readString()!!,
                parcel.readString(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<MemberBeanChildren?> {
            return arrayOfNulls(size)
        }
    }
}
