/*
 * Carries a deadline calculation's start and end dates with its natural and working day counts.
 * Gson reads it from JSON, and it passes between Android components as a Parcelable. It can also
 * name the weekday of either date.
 */
package com.sysator.cicada.tools.calculator

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

data class DeadlineResult(
    @SerializedName("start_date") val startTime: String,
    @SerializedName("end_date") val endTime: String,
    @SerializedName("natural_day") val naturalDays: Int,
    @SerializedName("work_day") val workDays: Int
) : CalculateResult, Parcelable {

    /**
     * Expects the dotted yyyy.MM.dd form. Joda numbers Monday 1 through Sunday 7, so subtracting
     * one indexes the array starting from Monday.
     */
    fun startWeekday(): String {
        return weekdays[DateTime.parse(startTime, DateTimeFormat.forPattern("yyyy.MM.dd")).dayOfWeek - 1]
    }

    fun endWeekday(): String {
        return weekdays[DateTime.parse(endTime, DateTimeFormat.forPattern("yyyy.MM.dd")).dayOfWeek - 1]
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(startTime)
        parcel.writeString(endTime)
        parcel.writeInt(naturalDays)
        parcel.writeInt(workDays)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        private val weekdays = arrayOf("周一", "周二", "周三", "周四", "周五", "周六", "周日")

        /**
         * JvmField exposes CREATOR as a static field, which Android's Parcelable mechanism looks
         * up by name.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<DeadlineResult> {
            override fun createFromParcel(parcel: Parcel): DeadlineResult {
                // Reads the fields in the same order writeToParcel writes them; changing one order
                // without the other mixes up the values.
                return DeadlineResult(parcel.readString(), parcel.readString(), parcel.readInt(), parcel.readInt())
            }

            override fun newArray(size: Int): Array<DeadlineResult?> {
                return arrayOfNulls(size)
            }
        }
    }

}
