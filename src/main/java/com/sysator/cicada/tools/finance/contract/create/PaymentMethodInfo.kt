/*
 * Wraps a payment-method code as a Parcelable value and derives its display name from the three
 * known codes. Only id is written to the parcel, so name is recomputed when the object is rebuilt.
 */
package com.sysator.cicada.tools.finance.contract.create

import android.os.Parcel
import android.os.Parcelable

data class PaymentMethodInfo(val id:String = ""): Parcelable {
    companion object {
        const val PAYMENT_ONE_OFF = "1"
        const val PAYMENT_INSTALLMENT = "2"
        const val PAYMENT_RISK = "3"

        @JvmField
        val CREATOR: Parcelable.Creator<PaymentMethodInfo> = object : Parcelable.Creator<PaymentMethodInfo> {
            override fun createFromParcel(source: Parcel) = PaymentMethodInfo(source.readString())

            override fun newArray(size: Int) = arrayOfNulls<PaymentMethodInfo>(size)
        }
    }

    /**
     * Any code other than the three constants gives a null name.
     */
    val name = when(id) {
        PAYMENT_ONE_OFF -> "一次性付费"
        PAYMENT_INSTALLMENT -> "阶段性付费"
        PAYMENT_RISK -> "风险收费"
        else -> null
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
    }
}
