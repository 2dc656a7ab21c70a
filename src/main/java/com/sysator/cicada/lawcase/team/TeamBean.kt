/*
 * Holds a team's id and name, filled by Gson from the "org_id" and "org_name" JSON keys, and
 * passes them between Android components as a Parcelable that writes and reads the two strings in
 * the same order.
 */
package com.sysator.cicada.lawcase.team

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class TeamBean(@SerializedName("org_id")val id:String = "", @SerializedName("org_name")val name:String = ""):Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TeamBean> = object : Parcelable.Creator<TeamBean> {
            override fun createFromParcel(source: Parcel): TeamBean {
                // Reads must follow the write order in writeToParcel, id first and then name;
                // changing either side alone would swap the two fields.
                val id = source.readString()
                val name = source.readString()
                return TeamBean(id,name)
            }

            override fun newArray(size: Int) = arrayOfNulls<TeamBean>(size)
        }
    }
}
