/*
 * Holds a penalty-sum calculation result that Gson fills from JSON through the SerializedName
 * keys, and that can be passed between Android components as a Parcelable. writeToParcel and
 * Creator.createFromParcel form a matched pair. They handle three nullable strings, then the
 * fixed-interest and PBC objects, each behind an int flag. The read order must stay identical to
 * the write order.
 */
package com.sysator.cicada.tools.calculator.penalsum

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.sysator.cicada.tools.calculator.CalculateResult

data class PenalSumResult(
        @SerializedName("total_days") val totalDays: String? = null,
        @SerializedName("total_debt") val totalDebt: String? = null,
        @SerializedName("total_interest") val totalInterest: String? = null,
        @SerializedName("fixed_normal_interest") val fixInterest: InterestInfo? = null,
        @SerializedName("pbc_normal_interest") val pbcInterest: PBC?
) : CalculateResult, Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(totalDays)
        dest.writeString(totalDebt)
        dest.writeString(totalInterest)
        // Each nested object is preceded by a presence flag (1 = present, 0 = null)
        if (fixInterest != null) {
            dest.writeInt(1)
            fixInterest.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
        if (pbcInterest != null) {
            dest.writeInt(1)
            pbcInterest.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
    }

    class Creator : Parcelable.Creator<PenalSumResult> {
        /**
         * Reads fields in the order writeToParcel wrote them. A non-zero flag means the nested
         * object's data follows, so a null fixInterest with a present pbcInterest reads 0, then 1
         * and the PBC data.
         */
        override fun createFromParcel(source: Parcel): PenalSumResult {
            return PenalSumResult(
                    source.readString()
                    , source.readString()
                    , source.readString()
                    , if (source.readInt() != 0) InterestInfo.CREATOR.createFromParcel(source) as InterestInfo else null
                    , if (source.readInt() != 0) PBC.CREATOR.createFromParcel(source) as PBC else null
            )
        }

        override fun newArray(size: Int): Array<PenalSumResult?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where the Android Parcelable
         * machinery looks for it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<PenalSumResult> = Creator()

    }
}
