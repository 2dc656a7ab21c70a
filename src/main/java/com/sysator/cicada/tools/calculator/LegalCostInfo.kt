/*
 * Holds one legal-fee request: a case type, an amount, one pair from a fixed ten-entry option
 * list, and a method flag. The options offered depend on the case type's status. It writes itself
 * to a Parcel and reads itself back by hand, so the fields must be written and read in the same
 * order.
 */
package com.sysator.cicada.tools.calculator

import kotlinx.parcelize.parcelableCreator

import android.os.Parcel
import android.os.Parcelable

/**
 * The default for other is the first pair of the companion list, whose code is 1.
 */
data class LegalCostInfo(val caseType: CaseType, var amount: String = "",
                         var other: Pair<Int, String> = others[0],
                         val legal: String = "",
                         var calMethod: Boolean = true) : Parcelable {
    // Without assets, options 2 and 5 (indices 1 and 4) are not available
    val others: List<Pair<Int, String>>
        get() = if (caseType.status) {
            LegalCostInfo.others
        } else {
            ArrayList<Pair<Int, String>>().apply { LegalCostInfo.others.forEachIndexed { index, pair -> if (index != 1 && index != 4) add(pair) } }
        }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The field order here must match the constructor arguments read in createFromParcel; the
        // pair is written as a serialized object and calMethod as 1 or 0.
        caseType.writeToParcel(parcel, 0)
        parcel.writeString(amount)
        parcel.writeSerializable(other)
        parcel.writeString(legal)
        parcel.writeInt(if (calMethod) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LegalCostInfo> = object : Parcelable.Creator<LegalCostInfo> {
            override fun createFromParcel(`in`: Parcel) = LegalCostInfo(parcelableCreator<CaseType>().createFromParcel(`in`),
                    `in`.readString(), `in`.readSerializable() as Pair<Int, String>,
                    `in`.readString(),
                    `in`.readInt() != 0)

            override fun newArray(size: Int): Array<LegalCostInfo?> {
                return arrayOfNulls(size)
            }
        }
        val others = arrayListOf(
                Pair<Int, String>(1, "无"),
                Pair<Int, String>(2, "支付令"),
                Pair<Int, String>(3, "公示催告"),
                Pair<Int, String>(4, "认定仲裁效力/撤销仲裁裁决"),
                Pair<Int, String>(5, "申请破产"),
                Pair<Int, String>(6, "设立海事赔偿责任限制基金"),
                Pair<Int, String>(7, "海事强制令"),
                Pair<Int, String>(8, "船舶优先权催告"),
                Pair<Int, String>(9, "海事债权登记"),
                Pair<Int, String>(10, "共同海损理算"))
    }
}
