/*
 * Holds one interest period's result (formula, start and end dates, rate title, day count, rate
 * and amount), filled from JSON through the Gson names and passed between Android components as a
 * Parcelable. The Parcel constructor reads fields in exactly the order writeToParcel writes them,
 * so both must change together.
 */
package com.sysator.cicada.tools.calculator.penalsum

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * 利息详情
 * @property startTime String? 起算时间
 * @property endTime String? 结算时间
 * @property rateTitle String? 利率名称
 * @property days Int? 天数
 * @property rate String? 利率
 * @property amount String? 金额
 * @property formula String? 公式
 * @constructor
 */
data class InterestInfo(
    @SerializedName("pbc_formula", alternate = ["formula"])
    val formula: String? = null,
    @SerializedName("begin_date")
    val startTime: String? = null,
    @SerializedName("end_date")
    val endTime: String? = null,
    @SerializedName("rate_title")
    val rateTitle: String? = null,
    val days: Int? = null,
    val rate: String? = null,
    @SerializedName("pbc_money")
    val amount: String? = null)  : Parcelable {
    companion object CREATOR : Parcelable.Creator<InterestInfo> {
        override fun createFromParcel(parcel: Parcel): InterestInfo {
            return InterestInfo(parcel)
        }

        override fun newArray(size: Int): Array<InterestInfo?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads in writeToParcel's order. Days is stored as a presence flag followed by the value, so
     * a leading 0 yields null without a second read.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        parcel.readString() ) {
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(formula)
        parcel.writeString(startTime)
        parcel.writeString(endTime)
        parcel.writeString(rateTitle)
        // A non-null days writes 1 and then the value, so 30 gives [1, 30]. A null days writes
        // only the 0 from the elvis below, which the reader takes as absent.
        if(days != null){
            parcel.writeInt(1)
        }
        parcel.writeInt(days?:0)
        parcel.writeString(rate)
        parcel.writeString(amount)
    }


}
