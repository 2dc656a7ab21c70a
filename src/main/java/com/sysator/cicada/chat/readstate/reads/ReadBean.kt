/*
 * Holds one user's read state (name, phone and read flag), mapped by Gson from the keys user_name,
 * phone and is_read, and carried between Android components as a Parcelable. Creator rebuilds it
 * by reading the fields back in the order writeToParcel writes them.
 */
package com.sysator.cicada.chat.readstate.reads

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ReadBean(
        @SerializedName("user_name")
        val name: String,
        val phone: String,
        @SerializedName("is_read")
        val isRead: Boolean
) : Parcelable {

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<ReadBean> = Creator()

    }

    class Creator : Parcelable.Creator<ReadBean> {

        override fun createFromParcel(parcel: Parcel): ReadBean {
            // The read order must match writeToParcel: name, then phone, then the flag; the `!!`
            // throws if a null string was written.
            return ReadBean(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<ReadBean?> = arrayOfNulls(size)

    }


    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(phone)
        // The flag is stored as an int, and any nonzero value reads back as true.
        parcel.writeInt(if (isRead) 1 else 0)
    }
}
