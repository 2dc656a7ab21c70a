/*
 * Carries a count and a list of RecordInfo entries across an Android Parcel. writeToParcel writes
 * the count, then the list size, then each record in list order. CREATOR reads these back in the
 * same order and hands each element to RecordInfo.CREATOR.
 */
package com.sysator.cicada.tools.customer

import android.os.Parcel
import android.os.Parcelable

data class ResponseRecordInfo(val count: Int = 0, val results: ArrayList<RecordInfo> = arrayListOf()) :
    Parcelable {
    companion object CREATOR : Parcelable.Creator<ResponseRecordInfo> {
        override fun createFromParcel(parcel: Parcel): ResponseRecordInfo {
            val count: Int = parcel.readInt()
            // This is the list size, stored separately from count; with count 40 and 10 results,
            // ten records are read.
            val size: Int = parcel.readInt()
            val results = arrayListOf<RecordInfo>()
            (0 until size).forEach { _ ->
                results.add(RecordInfo.CREATOR.createFromParcel(parcel))
            }
            return ResponseRecordInfo(count, results)
        }

        override fun newArray(size: Int): Array<ResponseRecordInfo?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, ps: Int) {
        parcel.writeInt(count)
        parcel.writeInt(results.size)
        // Each record is written with flag 0, whatever ps holds.
        results.forEach { it.writeToParcel(parcel, 0) }
    }
}
