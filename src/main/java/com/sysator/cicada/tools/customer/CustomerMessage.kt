/*
 * Holds one message tied to a record and lets it travel in a Parcel. Gson fills the id from either
 * "id" or "user_id". The Parcel layout is seven nullable strings followed by an int flag, written
 * and read in constructor order. Reordering one side alone would swap fields.
 */
package com.sysator.cicada.tools.customer

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class CustomerMessage(
        @SerializedName("id", alternate = ["user_id"])
        val id: String? = null,
        @SerializedName("record_id")
        var recordId: String? = null,
        var pid: String? = null,
        var tid: String? = null,
        var content: String? = null,
        @SerializedName("from_user_name")
        val fromUserName: String? = null,
        @SerializedName("to_user_name")
        val toUserName: String? = null,
        @SerializedName("is_deleted")
        val isDeleted: Boolean = false
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(recordId)
        parcel.writeString(pid)
        parcel.writeString(tid)
        parcel.writeString(content)
        parcel.writeString(fromUserName)
        parcel.writeString(toUserName)
        // The flag is stored as 1 or 0, and any non-zero int reads back as true.
        parcel.writeInt(if (isDeleted) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<CustomerMessage> {
        override fun createFromParcel(parcel: Parcel): CustomerMessage {
            // Kotlin evaluates the arguments left to right, so these reads match the order of the
            // writes above.
            val message = CustomerMessage(parcel.readString(),
                    parcel.readString(), parcel.readString(), parcel.readString(),
                    parcel.readString(), parcel.readString(), parcel.readString(),
                    parcel.readInt() != 0)
            return message
        }

        override fun newArray(size: Int): Array<CustomerMessage?> {
            return arrayOfNulls(size)
        }
    }
}
