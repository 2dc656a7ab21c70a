/*
 * Parcelable invoice record that holds its type code, amount and number as strings, plus a
 * nullable checked flag. The message and invoiceTypeName properties delegate to explicit getter
 * methods, and JvmName renames their generated getters so the two do not clash on the JVM.
 */
package com.sysator.cicada.tools.finance.receipt

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.sysator.cicada.utils.FormatNumber

/*
id	ID
invoice_type	发票类型
invoice_number	发票号码
invoice_money	发票金额
*
* */
data class AssociatedInvoiceBean(val id: String, @SerializedName("invoice_type") val invoiceType: String? = null,
                                 @SerializedName("invoice_money") val invoiceMoney: String? = null,
                                 @SerializedName("invoice_number") val invoiceNumber: String? = null,
                                 var checked: Boolean? = null
): Parcelable {
    val message: String @JvmName("messageProp") get() = getMessage()
    fun getMessage(): String {
        return "${getInvoiceTypeName()} - 金额：${FormatNumber.addThousandSeparator(invoiceMoney)}"
    }

    val invoiceTypeName: String @JvmName("invoiceTypeNameProp") get() = getInvoiceTypeName()
    /**
     * Any code other than "2" or "3", including null, gets the same label as "1".
     */
    fun getInvoiceTypeName(): String {
        return when(invoiceType) {
            "1" -> "普通发票"
            "2" -> "专用发票"
            "3" -> "其他发票"
            else -> "普通发票"
        }
    }

    /**
     * Fields are written in constructor order, and createFromParcel reads them back in that order.
     * Changing one side without the other shifts every field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(invoiceType)
        parcel.writeString(invoiceMoney)
        parcel.writeString(invoiceNumber)
        // writeValue is used so that a null checked flag survives the round trip.
        parcel.writeValue(checked)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<AssociatedInvoiceBean> {
        override fun createFromParcel(parcel: Parcel) = AssociatedInvoiceBean(parcel.readString()!!, parcel.readString(),
            parcel.readString(), parcel.readString(), parcel.readValue(null) as Boolean?)
        override fun newArray(size: Int) = arrayOfNulls<AssociatedInvoiceBean>(size)
    }
}
