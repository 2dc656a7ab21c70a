/*
 * Holds a record entry and its author, which Gson fills from the user_* keys. It is Parcelable so
 * it can be passed in Android Intents and Bundles. member() exposes the author as a MemberBean.
 * The Parcel constructor must read fields in exactly the order writeToParcel writes them.
 */
package com.sysator.cicada.tools.approval.finance

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.sysator.cicada.bean.MemberBean

data class FinanceRecordInfo(
    var content: String,
    var date: String,
    @SerializedName("user_id")
    private var userId: String? = null,
    @SerializedName("user_name")
    private var username: String = "",
    @SerializedName("user_head_image")
    private var userAvatar: String = "",
    var workforce: Boolean? = false,
    @SerializedName("user_head_color")
    private var userColor: Int = 0,
) : Parcelable {
    /**
     * The !! calls require that content, date, username and userAvatar were written non-null.
     * workforce is rebuilt from a presence flag, and its value int is read only when that flag is
     * nonzero.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString()!!,
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
        parcel.readInt()
    )

    /**
     * A null userId becomes an empty id; the other fields pass through unchanged.
     */
    fun member(): MemberBean {
        return MemberBean(
            id = userId ?: "",
            name = username,
            avatar = userAvatar,
            color = userColor,
        )
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(content)
        parcel.writeString(date)
        parcel.writeString(userId)
        parcel.writeString(username)
        parcel.writeString(userAvatar)
        // A flag is written first, so false is stored as 1,0 and null as a single 0. The reader
        // depends on this flag to know whether a value int follows.
        parcel.writeInt(workforce?.let { 1 } ?: 0)
        workforce?.let {
            parcel.writeInt(if (it) 1 else 0)
        }
        parcel.writeInt(userColor)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FinanceRecordInfo> {
        override fun createFromParcel(parcel: Parcel): FinanceRecordInfo {
            return FinanceRecordInfo(parcel)
        }

        override fun newArray(size: Int): Array<FinanceRecordInfo?> {
            return arrayOfNulls(size)
        }
    }
}
