/*
 * Carries a project id and name as a Parcelable. The name is accepted under either the
 * "project_name" or "name" JSON key.
 */
package com.sysator.cicada.tools.customer

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class PermissionPro(
    @SerializedName("project_id")
    val projectId:String="",
    @SerializedName(value = "project_name", alternate = ["name"])
    val projectName:String="",
) :Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(projectId)
        parcel.writeString(projectName)
    }

    companion object CREATOR : Parcelable.Creator<PermissionPro> {
        /**
         * Reads the two strings in the order writeToParcel wrote them. Both properties are
         * non-null, so a parcel written by this class never holds a null there for !! to reject.
         */
        override fun createFromParcel(parcel: Parcel) = PermissionPro(
            parcel.readString()!!,
            parcel.readString()!!
        )

        override fun newArray(size: Int): Array<PermissionPro?> {
            return arrayOfNulls(size)
        }
    }
}
