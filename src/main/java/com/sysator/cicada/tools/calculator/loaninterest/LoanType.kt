/*
 * A parcelable pair of an integer loan-type code and its display name, so a chosen type can be
 * passed in an Intent or Bundle. writeToParcel writes the int and then the string, and Creator
 * reads them back in that same order, so changing one order without the other corrupts the rebuilt
 * value.
 */
package com.sysator.cicada.tools.calculator.loaninterest

import android.os.Parcel
import android.os.Parcelable

/**
 * 贷款类型: 一般分为公积金、商业贷款、组合贷款
 *
 * @param type    :贷款类型
 * @param typeName:贷款类型的中文描述
 */
data class LoanType(val type: Int,
                    val typeName: String) : Parcelable {

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type)
        parcel.writeString(typeName)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LoanType> = Creator()
    }

    class Creator : Parcelable.Creator<LoanType> {
        override fun createFromParcel(parcel: Parcel): LoanType {
            val type = parcel.readInt()
            val typeName = parcel.readString()
            return LoanType(type, typeName)
        }

        override fun newArray(size: Int): Array<LoanType?> {
            return arrayOfNulls(size)
        }
    }
}
