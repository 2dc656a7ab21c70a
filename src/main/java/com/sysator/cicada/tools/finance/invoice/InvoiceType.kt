/*
 * Wraps an invoice-type code and derives its display name from it. Only the code is parceled, so
 * the name is recomputed on the receiving side.
 */
package com.sysator.cicada.tools.finance.invoice

import android.os.Parcel
import android.os.Parcelable

data class InvoiceType(
    val id: String
) : Parcelable {

    /**
     * Codes 1, 2 and 3 map to their labels, and any other code gets the same label as TYPE_NORMAL.
     */
    val name = when (id) {
            TYPE_NORMAL -> "普通发票"
            TYPE_SPECIAL -> "专用发票"
            TYPE_OTHER -> "其他发票"
            else -> "普通发票"
        }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) =
        parcel.run {
            writeString(id)
        }

    companion object CREATOR : Parcelable.Creator<InvoiceType> {
        const val TYPE_NORMAL = "1"

        //专用发票
        const val TYPE_SPECIAL = "2"

        //其他发票
        const val TYPE_OTHER = "3"

        override fun createFromParcel(parcel: Parcel): InvoiceType = parcel.run {
            val id = readString()!!

            InvoiceType(
                id
            )
        }

        override fun newArray(size: Int): Array<InvoiceType?> = arrayOfNulls(size)
    }
}
