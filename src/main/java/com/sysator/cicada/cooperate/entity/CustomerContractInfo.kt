/*
 * Holds a contact's nullable name and phone for Gson and Parcel use, and Gson accepts either the
 * snake_case or the camelCase key for each. writeToParcel writes name then phone, and Creator
 * reads them into the constructor in that order, so a change on one side must be mirrored on the
 * other.
 */
package com.sysator.cicada.cooperate.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 客户详情联系人
 */
data class CustomerContractInfo(
        /** 联系人名称 */
        @SerializedName(value = "contact_name", alternate = ["contactName"])
        var contactName: String?,
        /** 联系人电话 */
        @SerializedName(value = "contact_phone", alternate = ["contactPhone"])
        var contractPhone: String?
) : Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(contactName)
                parcel.writeString(contractPhone)
        }

        override fun describeContents(): Int {
                return 0
        }

        class Creator : Parcelable.Creator<CustomerContractInfo> {
                override fun createFromParcel(source: Parcel): CustomerContractInfo {
                        // Arguments are evaluated left to right, so the first string read becomes
                        // contactName; null strings pass through unchanged.
                        return CustomerContractInfo(source.readString(), source.readString())
                }

                override fun newArray(size: Int): Array<out CustomerContractInfo?> {
                        return arrayOfNulls(size)
                }

        }

        companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<CustomerContractInfo> = Creator()
        }
}
