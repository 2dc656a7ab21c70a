/*
 * Holds one chat message, its text and the sending and receiving user ids, as a Parcelable.
 */
package com.sysator.cicada.bean

import android.os.Parcel
import android.os.Parcelable

data class ChatMsg(
    var acceptUserId: String? = "",
    var msg: String? = "",
    var sendUserId: String? = ""
):Parcelable {

    companion object CREATOR : Parcelable.Creator<ChatMsg> {
        override fun createFromParcel(parcel: Parcel): ChatMsg {
            // Arguments are read as acceptUserId, msg, sendUserId, the same order writeToParcel
            // writes them. Reordering either side swaps the fields.
            return ChatMsg(parcel.readString(),parcel.readString(),parcel.readString())
        }

        override fun newArray(size: Int): Array<ChatMsg?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.acceptUserId)
        parcel.writeString(this.msg)
        parcel.writeString(this.sendUserId)
    }
}
