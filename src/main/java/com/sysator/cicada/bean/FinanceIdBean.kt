/*
 * Wraps one code string so it can pass through a Parcel; writeToParcel writes only code, and
 * CREATOR reads that single string back.
 */
package com.sysator.cicada.bean

import android.os.Parcel
import android.os.Parcelable

data class FinanceIdBean(
    val code: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(code)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FinanceIdBean> {
        override fun createFromParcel(parcel: Parcel): FinanceIdBean {
            // A null read becomes an empty code, because code cannot be null.
            return FinanceIdBean(parcel.readString() ?: "")
        }

        override fun newArray(size: Int): Array<FinanceIdBean?> {
            return arrayOfNulls(size)
        }
    }

}
