/*
 * Holds one custom field and its value, read from the JSON keys name and value. It is passed
 * between Android components as a Parcelable.
 */
package com.sysator.cicada.lawcase.create.project

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class CustomFieldBean(
    @SerializedName("name")
    val name: String,
    @SerializedName("value")
    val content: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(content)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CustomFieldBean> {
        override fun createFromParcel(parcel: Parcel): CustomFieldBean {
            // Reads the two strings in the order writeToParcel writes them, name first and then
            // content; a null string here throws.
            return CustomFieldBean(parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<CustomFieldBean?> {
            return arrayOfNulls(size)
        }
    }
}
