/*
 * Models an outgoing chat socket message that can be parcelled between components or turned into
 * JSON with Gson. Each nullable number or object is parcelled behind a presence marker of 1 or 0,
 * so the reading side knows whether a value follows. The companion builds the connect and ping
 * messages by filling in the current IM access token and the session user id, then returns the
 * Gson JSON string.
 */
package com.sysator.cicada.bean

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep
import com.google.gson.GsonBuilder
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.base.provider.TokenProvider

@Keep
data class SendChatMessageBean(
    var action: Int? = 0,
    var chatMsg: ChatMsg? = ChatMsg(),
    var extend: Extend? = Extend(),
    var platId: Int? = 3,
    var token: String? = "",
    var userId: String? = ""
) : Parcelable {
    /**
     * Reads markers and values in the same order writeToParcel writes them. A marker of 0 yields
     * null and does not consume a value slot.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt()!= 0) parcel.readInt()!! else  null,
        if (parcel.readInt()!= 0) ChatMsg.CREATOR.createFromParcel(parcel) else null,
        if (parcel.readInt()!= 0) Extend.CREATOR.createFromParcel(parcel) else null,
        if (parcel.readInt()!= 0) parcel.readInt()!! else null,
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (action != null) { parcel.writeInt(1); parcel.writeInt(action!!) } else parcel.writeInt(0)
        if (chatMsg != null) { parcel.writeInt(1); chatMsg?.writeToParcel(parcel, 0) } else parcel.writeInt(0)
        if (extend != null) { parcel.writeInt(1); extend?.writeToParcel(parcel, 0) } else parcel.writeInt(0)
        if (platId != null) { parcel.writeInt(1); parcel.writeInt(platId!!) } else parcel.writeInt(0)
        parcel.writeString(token)
        parcel.writeString(userId)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<SendChatMessageBean> {
        override fun createFromParcel(parcel: Parcel): SendChatMessageBean {
            return SendChatMessageBean(parcel)
        }

        override fun newArray(size: Int): Array<SendChatMessageBean?> {
            return arrayOfNulls(size)
        }

        /**
         * Every access builds a fresh JSON string, so a token or user id that changed since the
         * last read is picked up.
         */
        val connectionMessage: String
            get() = getConnectOrPingMessage(1)

        val pingMessage: String
            get() = getConnectOrPingMessage(4)

        /**
         * For example, action 4 gives JSON with action 4 and platId 3, plus token and userId. It
         * also includes the chatMsg and extend objects, because their defaults are non-null
         * instances.
         */
        private fun getConnectOrPingMessage(action: Int): String {
            val bean = SendChatMessageBean(
                action = action,
                platId = "3".toInt(),
                token = TokenProvider.get().accessImToken,
                userId = SessionProvider.get().userId
            )
            val gson = GsonBuilder().create()
            return gson.toJson(bean)
        }
    }
}
