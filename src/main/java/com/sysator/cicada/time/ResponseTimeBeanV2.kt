/*
 * Carries time totals, a super flag and a list of TimeRecord entries, filled from JSON through the
 * Gson names and passed between Android components as a Parcelable. writeToParcel and
 * Creator.createFromParcel must agree: three ints, a record count, then each record in list order.
 */
package com.sysator.cicada.time

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class ResponseTimeBeanV2(
    @SerializedName("total_hour")
    var totalHour: Int = 0,
    @SerializedName("cumulative_work_hour")
    var cumulativeHour: Int = 0,
    @SerializedName("is_super")
    var isSuper: Boolean = false,
    var result: ArrayList<TimeRecord> = ArrayList()
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {

        parcel.writeInt(totalHour)
        parcel.writeInt(cumulativeHour)
        // The flag travels as an int; the reader turns 0 into false and any other value into true.
        parcel.writeInt(if (isSuper) 1 else 0)
        parcel.writeInt(result.size)
        for (record in result) {
            record.writeToParcel(parcel, 0)
        }
    }

    class Creator : Parcelable.Creator<ResponseTimeBeanV2> {
        override fun createFromParcel(parcel: Parcel): ResponseTimeBeanV2 {

            val totalHour = parcel.readInt()
            val cumulativeHour = parcel.readInt()
            val isSuper = if (parcel.readInt() == 0) false else true
            val size = parcel.readInt()
            val data = ArrayList<TimeRecord>(size)
            // Runs exactly size times, for example 3, 2, 1 for size 3, and each call consumes one
            // record's bytes, so the records come back in written order.
            for (remaining in size downTo 1) {
                data.add(TimeRecord.CREATOR.createFromParcel(parcel))
            }

            return ResponseTimeBeanV2(totalHour, cumulativeHour, isSuper, data)
        }

        override fun newArray(size: Int): Array<ResponseTimeBeanV2?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR = Creator()
    }

}
