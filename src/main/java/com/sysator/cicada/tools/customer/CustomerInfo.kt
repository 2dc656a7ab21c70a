/*
 * Holds a customer's id and name, which Gson reads from "user_id" and "user_name", and lets it
 * travel in a Parcel. Either string may be null, and the write and read order must match.
 */
package com.sysator.cicada.tools.customer

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class CustomerInfo(
        @SerializedName("user_id")
        val id: String? = null,
        @SerializedName("user_name")
        val name: String? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<CustomerInfo> {
        override fun createFromParcel(parcel: Parcel): CustomerInfo {
            // The first string read is the id, whatever the local is called.
            val customer = parcel.readString()
            val name = parcel.readString()
            return CustomerInfo(customer, name)
        }

        override fun newArray(size: Int): Array<CustomerInfo?> {
            return arrayOfNulls(size)
        }
    }
}
