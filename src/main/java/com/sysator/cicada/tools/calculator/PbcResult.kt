/*
 * Holds a JSON-mapped total and an optional list of InterestInfo details, and carries them across
 * a Parcel by hand. writeToParcel and createFromParcel must keep the same field order: the total
 * string, a 1/0 presence flag, then the count and each detail.
 */
package com.sysator.cicada.tools.calculator

import kotlinx.parcelize.parcelableCreator

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PbcResult(
    @SerializedName("sum_pbc_money")
    val total: String?,
    @SerializedName("details")
    val pbcDetailInfo: ArrayList<InterestInfo>?,
) : Parcelable {
    /**
     * True when total is null or empty, whatever the details list holds.
     */
    fun isEmpty() = total.isNullOrEmpty()

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(total)
        // Example: two details write total, 1, 2, detail, detail; a null list writes total, 0 and
        // no count.
        if (pbcDetailInfo != null) {
            parcel.writeInt(1)
            parcel.writeInt(pbcDetailInfo.size)
            pbcDetailInfo.forEach {
                it.writeToParcel(parcel, 0)
            }
        } else
            parcel.writeInt(0)
    }

    companion object CREATOR : Parcelable.Creator<PbcResult> {
        override fun createFromParcel(parcel: Parcel): PbcResult {
            val total = parcel.readString()
            val details = when (parcel.readInt()) {
                0 -> null
                else -> {
                    val detailsSize = parcel.readInt()
                    ArrayList<InterestInfo>(detailsSize).apply {
                        repeat(detailsSize) {
                            this.add(parcelableCreator<InterestInfo>().createFromParcel(parcel))
                        }
                    }
                }
            }
            return PbcResult(total, details)
        }

        override fun newArray(size: Int): Array<PbcResult?> = arrayOfNulls(size)
    }
}
