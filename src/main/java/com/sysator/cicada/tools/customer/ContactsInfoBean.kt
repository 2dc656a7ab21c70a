/*
 * Holds one contact's details as ten nullable strings that Gson fills from snake_case JSON keys
 * and that Android can pass between components as a Parcelable. writeToParcel and the private
 * Parcel constructor must keep the same field order, because a Parcel stores values by position,
 * not by name; CREATOR is what Android calls to rebuild an instance.
 */
package com.sysator.cicada.tools.customer

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Every property defaults to null, so Gson leaves absent keys as null; position has no
 * SerializedName, so Gson matches it by its own name.
 */
data class ContactsInfoBean(
    @SerializedName("contact_name") var contactName: String? = null,
    @SerializedName("customer_id") var customerId: String? = null,
    @SerializedName("contact_id") var contactId: String? = null,
    @SerializedName("contact_phone") var contactPhone: String? = null,
    var position: String? = null,
    @SerializedName("other_info") var otherInfo: String? = null,
    @SerializedName("identification_number") var identificationNumber: String? = null,
    @SerializedName("email") var email: String? = null,
    @SerializedName("address") var address: String? = null,
    @SerializedName("mail_address") var mailAddress: String? = null
) : Parcelable {
    /**
     * Reads the ten strings in exactly the order writeToParcel writes them; adding or moving a
     * property needs the same change in both places, or values land in the wrong fields.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(contactName)
        parcel.writeString(customerId)
        parcel.writeString(contactId)
        parcel.writeString(contactPhone)
        parcel.writeString(position)
        parcel.writeString(otherInfo)
        parcel.writeString(identificationNumber)
        parcel.writeString(email)
        parcel.writeString(address)
        parcel.writeString(mailAddress)
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ContactsInfoBean> {
        override fun createFromParcel(parcel: Parcel): ContactsInfoBean {
            return ContactsInfoBean(parcel)
        }

        override fun newArray(size: Int): Array<ContactsInfoBean?> {
            return arrayOfNulls(size)
        }
    }
}
