/*
 * Adds the latest follow-up record to the customer fields inherited from OCustomer and turns its
 * times into display text for the list rows. Each time getter passes a raw value through
 * timeTransformation and shows "无" when the result is empty. Only recordInfos goes into the
 * Parcel, behind an int flag that says whether it is present.
 */
package com.sysator.cicada.tools.customer

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class CustomerBean(
    @SerializedName("record_infos")
    val recordInfos: RecordInfo? = null
) : OCustomer(), Parcelable {
    val followTime: String
        get() {
            val str: String = timeTransformation(recordInfos?.recordTime)
            return if (str.isNotEmpty()) str else "无"
        }

    val nextFollowTime: String
        get() {
            val str: String = timeTransformation(recordInfos?.recordNextTime)
            return if (str.isNotEmpty()) str else "无"
        }

    val putHighSeaTime: String
        get() = timeTransformation(updateCommonCustomerTime).takeIf { it.isNotEmpty() } ?: "无"

    /**
     * Reads the flag first; only a non-zero flag means a RecordInfo follows, otherwise recordInfos
     * stays null.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readInt().takeIf { it != 0 }?.let {
            RecordInfo.CREATOR.createFromParcel(parcel)
        }
    ) {
    }

    /**
     * Writes 1 and then the record, or just 0, in the order the private constructor reads them.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (recordInfos != null) {
            parcel.writeInt(1)
            recordInfos.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CustomerBean> {
        override fun createFromParcel(parcel: Parcel): CustomerBean {
            return CustomerBean(parcel)
        }

        override fun newArray(size: Int): Array<CustomerBean?> {
            return arrayOfNulls(size)
        }
    }
}
