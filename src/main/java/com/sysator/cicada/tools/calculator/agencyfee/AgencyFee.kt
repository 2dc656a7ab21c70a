/*
 * Holds a location, an optional case type and an amount kept as text, and flattens them to and
 * from a Parcel. writeToParcel and CREATOR must handle the same fields in the same order. An int
 * flag marks whether a case type follows.
 */
package com.sysator.cicada.tools.calculator.agencyfee

import kotlinx.parcelize.parcelableCreator

import android.os.Parcel
import android.os.Parcelable
import com.sysator.cicada.tools.calculator.CaseType

data class AgencyFee(
    var location: Location = NO_LOCATION,
    var caseType: CaseType? = CaseType(1, "民事", true, true),
    var amount: String? = null
) : Parcelable {

    /**
     * Builds a new array on each call; the first entry uses the same arguments as the caseType
     * default.
     */
    fun getCaseTypes(): Array<CaseType> = arrayOf(
        CaseType(1, "民事", true, true),
        CaseType(2, "刑事", true, true),
        CaseType(3, "行政", true, true)
    )

    companion object {
        val NO_LOCATION = Location("", "未选择", "")
        // Mutable and shared by every instance through the companion; stays null until something
        // assigns it.
        var CURRENT_LOCATION: Location? = null

        @JvmField
        val CREATOR: Parcelable.Creator<AgencyFee> = object : Parcelable.Creator<AgencyFee> {
            override fun createFromParcel(source: Parcel) = AgencyFee(
                Location.CREATOR.createFromParcel(source),
                if (source.readInt() != 0) parcelableCreator<CaseType>().createFromParcel(source) else null,
                source.readString()
            )

            override fun newArray(size: Int): Array<AgencyFee?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        location.writeToParcel(dest, 0)
        caseType.run {
            if (this != null) {
                dest.writeInt(1)
                this.writeToParcel(dest, 0)
            } else {
                dest.writeInt(0)
            }
        }
        dest.writeString(amount)
    }
}
