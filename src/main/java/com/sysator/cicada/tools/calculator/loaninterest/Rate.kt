/*
 * Holds one named set of interest rates as percentage strings and picks the rate that applies to a
 * loan term. getRealRateByYear makes that choice, getRateStringByYear turns it into a label, and
 * the parcel methods write and read the five fields in one fixed order, with custom stored as 1 or
 * 0.
 */
package com.sysator.cicada.tools.calculator.loaninterest

import android.os.Parcel
import android.os.Parcelable

import java.math.BigDecimal
import java.text.DecimalFormat

/**
 * 贷款利率
 *
 * @param name  :资费名称
 * @param rate  :具体的利率
 * @param middleRate:商业贷款具备多个利率，一年期的是lowRate，二~五年期的是middleRate，其余的是rate
 * @param lowRate   :中间利率和低利率字段记录，其采用字段自行酌情判断
 * @param custom:是否自定义利率，1:  是，0： 否,默认: 否
 */
data class Rate(
        val name: String = "",
        var rate: String? = null,
        var middleRate: String? = null,
        var lowRate: String? = null,
        val custom: Boolean = false
) : Parcelable {

    /**
     * Example: with middleRate "4.9" and a term of 3, the label is the name followed by "(4.90%)".
     * A chosen rate that is null or not a number is shown as 0.00.
     */
    fun getRateStringByYear(year: Int?): String {
        return StringBuilder()
                .append(name)
                .append('(')
                .append(DecimalFormat("0.00").format(getRealRateByYear(year)?.toBigDecimalOrNull() ?: BigDecimal(0)))
                .append("%)")
                .toString()
    }


    /**
     * A custom rate always uses rate. Term 1 uses lowRate, and terms 2 to 5 fall back to lowRate
     * when middleRate is null. A null term or a longer term uses rate.
     */
    fun getRealRateByYear(year: Int?): String? {
        return when {
            custom -> rate
            year == 1 -> lowRate
            year in 2..5 -> middleRate ?: lowRate
            else -> rate
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(rate)
        parcel.writeString(middleRate)
        parcel.writeString(lowRate)
        parcel.writeInt(if (custom) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Rate> = Creator()
    }

    class Creator : Parcelable.Creator<Rate> {
        override fun createFromParcel(parcel: Parcel): Rate {
            val name = parcel.readString()
            val rate = parcel.readString()
            val middleRate = parcel.readString()
            val lowRate = parcel.readString()
            val custom = parcel.readInt() != 0
            return Rate(name, rate, middleRate, lowRate, custom)
        }

        override fun newArray(size: Int): Array<Rate?> {
            return arrayOfNulls(size)
        }
    }
}
