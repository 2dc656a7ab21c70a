/*
 * Carries the computed total and the per-item entries, and writes them to a Parcel by hand as the
 * total, then a count, then each Entry in turn.
 */
package com.sysator.cicada.tools.calculator

import kotlinx.parcelize.parcelableCreator

import android.os.Parcel
import android.os.Parcelable

data class LegalCostResult(val total: String, val data: ArrayList<Entry>) : CalculateResult, Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(total)
        parcel.writeInt(data.size)
        data.forEach {
            // Entries are written inline without a class name, so the reader must use Entry's
            // creator directly and read exactly size of them.
            it.writeToParcel(parcel, 0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LegalCostResult> = object : Parcelable.Creator<LegalCostResult> {
            override fun createFromParcel(`in`: Parcel): LegalCostResult {
                val total = `in`.readString()
                val size = `in`.readInt()
                // The capacity is preset to the count; a count of zero gives an empty list.
                val list = ArrayList<Entry>(size)
                repeat(size) {
                    list.add(parcelableCreator<Entry>().createFromParcel(`in`))
                }
                return LegalCostResult(total, list)
            }

            override fun newArray(size: Int): Array<LegalCostResult?> {
                return arrayOfNulls(size)
            }
        }
    }
}
