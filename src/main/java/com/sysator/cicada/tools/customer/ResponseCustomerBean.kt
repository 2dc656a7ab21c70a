/*
 * Wraps a customer list response, a count plus a list of CustomerBean rows, so it can be passed as
 * a Parcel. writeToParcel writes count, then the row total, then each row through CustomerBean's
 * own writer, and the private constructor reads them in that order through CREATOR.
 */
package com.sysator.cicada.tools.customer

import android.os.Parcel
import android.os.Parcelable

data class ResponseCustomerBean(
    val count: Int,
    val results: ArrayList<CustomerBean> = arrayListOf()
) : Parcelable {
    private constructor(parcel: Parcel) : this(
        parcel.readInt(), ArrayList<CustomerBean>().apply {
            // count and results.size are written separately, so count need not equal the list
            // length; a row total of zero or less gives an empty list.
            parcel.readInt().takeIf { it > 0 }?.run {
                for (i in 0 until this) {
                    add(
                        CustomerBean.CREATOR.createFromParcel(parcel)
                    )
                }
            }
        }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(count)
        parcel.writeInt(results.size)
        for (proBean in results) {
            proBean.writeToParcel(parcel, 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ResponseCustomerBean> {
            override fun createFromParcel(parcel: Parcel): ResponseCustomerBean {
                return ResponseCustomerBean(parcel)
            }

            override fun newArray(size: Int): Array<ResponseCustomerBean?> {
                return arrayOfNulls(size)
            }
        }
    }
}
