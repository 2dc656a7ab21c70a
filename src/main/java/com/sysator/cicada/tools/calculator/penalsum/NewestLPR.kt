/*
 * Carries the three latest loan prime rate tiers as doubles and parcels them as three consecutive
 * doubles.
 */
package com.sysator.cicada.tools.calculator.penalsum

import android.os.Parcel
import android.os.Parcelable

/**
 *最新LPR利率
 * @property five_to_more Double 五年以上
 * @property one Double 一年
 * @property two Double 二年以上
 * @constructor
 */
data class NewestLPR(
    val five_to_more: Double, // 五年以上
    val one: Double,          // 一年
    val two: Double           // 二年以上
) : Parcelable {
    /**
     * Android looks up this CREATOR to rebuild instances. newArray returns null slots for the
     * framework to fill.
     */
    companion object CREATOR : Parcelable.Creator<NewestLPR> {
        override fun createFromParcel(parcel: Parcel): NewestLPR {
            return NewestLPR(parcel)
        }

        override fun newArray(size: Int): Array<NewestLPR?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(five_to_more)
        parcel.writeDouble(one)
        parcel.writeDouble(two)
    }

    /**
     * Must read five_to_more, one and two in the same order writeToParcel writes them. Swapping
     * either side silently mixes up the tiers.
     */
    private constructor(parcel: Parcel) : this(
        five_to_more = parcel.readDouble(),
        one = parcel.readDouble(),
        two = parcel.readDouble(),
    ) {

    }
}
