/*
 * Group reference that Gson fills from either the label_ or the plain field names. It is written
 * to a Parcel and rebuilt from it by hand, id first and then name.
 */
package com.sysator.cicada.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A group the project belongs to (label_info of the project detail).
 */
data class GroupInfo(
    @SerializedName(value = "label_id", alternate = ["id"])
    val id: String? = null,
    @SerializedName(value = "label_name", alternate = ["name"])
    val name: String? = null
) : Parcelable {
    /**
     * The write order must match createFromParcel, which reads id and then name; changing the
     * order on one side alone would swap the two values.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<GroupInfo> {
        override fun createFromParcel(parcel: Parcel): GroupInfo = GroupInfo(parcel.readString(), parcel.readString())

        override fun newArray(size: Int): Array<GroupInfo?> = arrayOfNulls(size)
    }
}
