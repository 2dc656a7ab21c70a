/*
 * Carries the inputs of a delay interest calculation, four strings plus a rate triple, between
 * Android components through a Parcel. writeToParcel and Creator.createFromParcel must keep the
 * same field order, because a Parcel is read back in sequence.
 */
package com.sysator.cicada.tools.calculator

import android.os.Parcel
import android.os.Parcelable

data class DelayInterestRequest(
        var debt: String,
        var normal: String,
        var rate: Triple<Int, String, String>,
        var startTime: String,
        var endTime: String
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(debt)
        parcel.writeString(normal)
        // The Triple is stored as a Serializable, and the reader casts it back without a type
        // check.
        parcel.writeSerializable(rate)
        parcel.writeString(startTime)
        parcel.writeString(endTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = Creator()
    }

    class Creator : Parcelable.Creator<DelayInterestRequest> {
        override fun createFromParcel(`in`: Parcel): DelayInterestRequest? {
            // Reads the fields in the order they were written; each !! throws if a string comes
            // back null.
            return DelayInterestRequest(
                    `in`.readString()!!,
                    `in`.readString()!!,
                    `in`.readSerializable() as Triple<Int, String, String>,
                    `in`.readString()!!,
                    `in`.readString()!!
            )
        }

        override fun newArray(size: Int): Array<DelayInterestRequest?> {
            return size.let { size1 ->
                kotlin.arrayOfNulls<DelayInterestRequest>(size1)
            }
        }
    }

}
