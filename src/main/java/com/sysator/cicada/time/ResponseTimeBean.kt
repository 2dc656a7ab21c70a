/*
 * Holds the top-level report: total and cumulative hours, a super flag, and a list of days. Each
 * day is a ResponseDayBean that holds ResponseTaskBean entries. The parcel form nests the same
 * way: three ints, the day count, then each day's date, task count and tasks. Creator reads these
 * back in the same order.
 */
package com.sysator.cicada.time

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class ResponseTimeBean(
        @SerializedName("total_hour")
        var totalHour: Int = 0,

        @SerializedName("cumulative_work_hour")
        var cumulativeHour: Int = 0,

        @SerializedName("is_super")
        var isSuper: Boolean = false,

        var result: ArrayList<ResponseDayBean> = arrayListOf()
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.let {
            it.writeInt(totalHour)
            it.writeInt(cumulativeHour)
            // isSuper is stored as 1 or 0, and the reader treats any non-zero value as true.
            it.writeInt(if (isSuper) 1 else 0)
            it.writeInt(result.size)
            result.forEach { responseDayBean -> responseDayBean.writeToParcel(it, 0) }
        }
    }

    class Creator : Parcelable.Creator<ResponseTimeBean> {
        override fun createFromParcel(input: Parcel): ResponseTimeBean {
            val totalHour = input.readInt()
            val cumulativeHour = input.readInt()
            val isSuper = input.readInt() != 0
            val result = arrayListOf<ResponseDayBean>().apply {
                // Each day reads all of its own tasks before the next day starts. For example, two
                // days holding 3 and 1 tasks read as: 2, date, 3, three tasks, date, 1, one task.
                for (i in 0 until input.readInt()) {
                    this += ResponseDayBean.CREATOR.createFromParcel(input)
                }
            }
            return ResponseTimeBean(totalHour, cumulativeHour, isSuper, result)
        }

        override fun newArray(size: Int) = arrayOfNulls<ResponseTimeBean>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ResponseTimeBean> = Creator()
    }
}
