package com.sysator.cicada.tools.finance.contract.create

import android.os.Parcel
import android.os.Parcelable

/**
 * The project a finance record belongs to. scope is the project scope code ("1" is litigation),
 * subject the subject amount as text. Equality compares all fields.
 */
data class ProjectInfo(
    val id: String = "",
    val name: String = "",
    val client: String? = "",
    val scope: String? = "",
    val subject: String? = "",
    val lawFirmId: String = ""
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(client)
        parcel.writeString(scope)
        parcel.writeString(subject)
        parcel.writeString(lawFirmId)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ProjectInfo> {
        override fun createFromParcel(parcel: Parcel): ProjectInfo = ProjectInfo(
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString() ?: ""
        )

        override fun newArray(size: Int): Array<ProjectInfo?> = arrayOfNulls(size)
    }
}
