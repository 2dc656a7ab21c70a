/*
 * Holds the result of a delay interest calculation, filled from JSON by Gson and passed between
 * Android components through a Parcel. writeToParcel writes two strings and then four nested
 * objects. Creator.createFromParcel reads them back in exactly that order, so a change to one side
 * must be made on the other too.
 */
package com.sysator.cicada.tools.calculator

import kotlinx.parcelize.parcelableCreator

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Gson fills the fields from the keys given in SerializedName, such as total_interest into amount;
 * outstanding has no annotation, so its JSON key is its own name.
 */
data class DelayInterestResult(
    @SerializedName("total_interest")
    val amount: String,
    @SerializedName("total_days")
    val totalDays: String,
    @SerializedName("pbc_normal_interest")
    val pbc: PbcResult,
    val outstanding: InterestInfo,
    @SerializedName("times_interest")
    val penalty: InterestInfo,
    @SerializedName("fixed_normal_interest")
    val fixed: InterestInfo
) : CalculateResult, Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(amount)
        parcel.writeString(totalDays)
        // Each nested object writes its fields inline with no class marker, so the reader must
        // call the matching creator directly at the same position.
        pbc.writeToParcel(parcel, 0)
        outstanding.writeToParcel(parcel, 0)
        penalty.writeToParcel(parcel, 0)
        fixed.writeToParcel(parcel, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = Creator()
    }

    class Creator : Parcelable.Creator<DelayInterestResult> {
        override fun createFromParcel(`in`: Parcel): DelayInterestResult? {
            return DelayInterestResult(
                `in`.readString()!!,
                `in`.readString()!!,
                PbcResult.CREATOR.createFromParcel(`in`) as PbcResult,
                parcelableCreator<InterestInfo>().createFromParcel(`in`) as InterestInfo,
                parcelableCreator<InterestInfo>().createFromParcel(`in`) as InterestInfo,
                parcelableCreator<InterestInfo>().createFromParcel(`in`) as InterestInfo
            )
        }

        override fun newArray(size: Int): Array<DelayInterestResult?> {
            return size.let { size1 ->
                kotlin.arrayOfNulls<DelayInterestResult>(size1)
            }
        }
    }

}
