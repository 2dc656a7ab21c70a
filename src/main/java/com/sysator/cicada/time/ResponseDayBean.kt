/*
 * Holds one day's group of time entries, which Gson reads from JSON and which can be passed as a
 * Parcelable. writeToParcel writes the date, then the task count, then each ResponseTaskBean in
 * turn. Creator reads the same values in the same order, so the two must always change together.
 */
package com.sysator.cicada.time

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class ResponseDayBean(
        @SerializedName("create_date")
        var createDate: String = "",

        @SerializedName("timing_list")
        var timeList: ArrayList<ResponseTaskBean> = arrayListOf()
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.let {
            it.writeString(createDate)
            // The count comes before the items so the reader knows how many task records follow.
            it.writeInt(timeList.size)
            timeList.forEach { responseTaskBean -> responseTaskBean.writeToParcel(it, 0) }
        }
    }

    class Creator : Parcelable.Creator<ResponseDayBean> {
        override fun createFromParcel(input: Parcel): ResponseDayBean {
            val createDate = input.readString()
            val timeList = arrayListOf<ResponseTaskBean>().apply {
                // The count is read once, when the range is built, and each pass then reads one
                // full task record. For example, a count of 3 reads three tasks and leaves the
                // parcel just past the last one.
                for (i in 0 until input.readInt()) {
                    this += ResponseTaskBean.CREATOR.createFromParcel(input)
                }
            }
            return ResponseDayBean(createDate, timeList)
        }

        override fun newArray(size: Int) = arrayOfNulls<ResponseDayBean>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ResponseDayBean> = Creator()
    }
}
