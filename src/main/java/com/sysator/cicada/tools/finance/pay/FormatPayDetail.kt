/*
 * Holds one expense line of a payment (type id, amount, remark, type name), which Gson fills from
 * JSON and Android passes between components as a Parcelable. The parcel constructor reads back
 * the four strings in the order writeToParcel writes them.
 */
package com.sysator.cicada.tools.finance.pay

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class FormatPayDetail(
    @SerializedName("expend_type_id") var expendType: String? = null,
    var amount: String? = null,
    var remark: String? = null,
    @SerializedName("expend_type_name") var expendTypeName: String? = null
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    /**
     * This order is the parcel layout, so changing it without changing the constructor swaps field
     * values.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(expendType)
        parcel.writeString(amount)
        parcel.writeString(remark)
        parcel.writeString(expendTypeName)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<FormatPayDetail> {
        override fun createFromParcel(parcel: Parcel): FormatPayDetail {
            return FormatPayDetail(parcel)
        }

        override fun newArray(size: Int): Array<FormatPayDetail?> {
            return arrayOfNulls(size)
        }
    }
}
