/*
 * Holds one member record. Gson parses it using the mapped JSON keys, and it is Parcelable so it
 * can travel in Android Intents and Bundles. `index` is mutable and starts empty; the presenter
 * fills it in after loading.
 */
package com.sysator.cicada.tools.log.member

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin generates a no-arg constructor. Gson uses it, and keys
 * missing from the JSON keep these defaults.
 */
data class LogMemberBean(val id: String = "",
                    @SerializedName("user_name")
                    val name: String = "",
                    @SerializedName("head_image")
                    val avatar: String = "",
                    @SerializedName("headcolor")
                    val colorFlag: Int = 6,
                    var index: String = "") : Parcelable {

    /**
     * Reads fields in exactly the order `writeToParcel` writes them, so any change to one must be
     * mirrored in the other.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(avatar)
        parcel.writeInt(colorFlag)
        parcel.writeString(index)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up a static field named CREATOR to rebuild Parcelable objects, which is why
     * the companion has this name.
     */
    companion object CREATOR : Parcelable.Creator<LogMemberBean> {
        override fun createFromParcel(parcel: Parcel): LogMemberBean {
            return LogMemberBean(parcel)
        }

        override fun newArray(size: Int): Array<LogMemberBean?> {
            return arrayOfNulls(size)
        }
    }
}
