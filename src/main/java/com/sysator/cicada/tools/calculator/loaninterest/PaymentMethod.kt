/*
 * A parcelable pair of an integer repayment-method code and its display name. writeToParcel writes
 * method before name, and Creator must read them in that same order to rebuild an equal value,
 * since a Parcel holds no field names.
 */
package com.sysator.cicada.tools.calculator.loaninterest

import android.os.Parcel
import android.os.Parcelable

/**
 * 还款方式
 *
 * @param method :还款方式
 * @param name  :还款方式的中文描述
 */
data class PaymentMethod(val method: Int,
                         val name: String) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(method)
        parcel.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PaymentMethod> = Creator()
    }

    class Creator : Parcelable.Creator<PaymentMethod> {
        override fun createFromParcel(parcel: Parcel): PaymentMethod {
            val method = parcel.readInt()
            val name = parcel.readString()
            return PaymentMethod(method, name)
        }

        override fun newArray(size: Int): Array<PaymentMethod?> {
            return arrayOfNulls(size)
        }
    }
}
