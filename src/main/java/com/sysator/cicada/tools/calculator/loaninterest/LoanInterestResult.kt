/*
 * Carries one loan calculation's results as strings. Gson fills it from JSON, mapping the
 * month_repay and repay_total keys onto monthPayment and totalPayment. It also passes between
 * Android components as a Parcelable.
 */
package com.sysator.cicada.tools.calculator.loaninterest

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.sysator.cicada.tools.calculator.CalculateResult

data class LoanInterestResult(
    val month: String? = null,
    @SerializedName("month_repay")
    val monthPayment: String? = null,
    val interest: String? = null,
    @SerializedName("repay_total")
    val totalPayment: String? = null,
    val deduct: String? = null
) : CalculateResult, Parcelable {
    /**
     * Reads the five strings in the same order writeToParcel writes them. All of them are Strings,
     * so reordering either side would silently swap fields rather than fail.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(month)
        dest.writeString(monthPayment)
        dest.writeString(interest)
        dest.writeString(totalPayment)
        dest.writeString(deduct)
    }


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LoanInterestResult> = object : Parcelable.Creator<LoanInterestResult> {
            override fun createFromParcel(source: Parcel): LoanInterestResult {
                return LoanInterestResult(source)
            }

            // Returns a null-filled array of the requested size for the framework to populate.
            override fun newArray(size: Int): Array<LoanInterestResult?> {
                return arrayOfNulls(size)
            }
        }
    }
}
