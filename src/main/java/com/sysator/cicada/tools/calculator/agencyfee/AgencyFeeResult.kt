/*
 * Carries one calculated fee as a string, filled by Gson from the JSON field lawyer_fees and
 * passed through a Parcel that holds just that string.
 */
package com.sysator.cicada.tools.calculator.agencyfee

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.sysator.cicada.tools.calculator.CalculateResult

data class AgencyFeeResult(
    @SerializedName("lawyer_fees")
    val result: String
) : CalculateResult, Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AgencyFeeResult> {
            override fun createFromParcel(source: Parcel): AgencyFeeResult =
                AgencyFeeResult(source.readString())

            override fun newArray(size: Int): Array<AgencyFeeResult?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    /**
     * Writes only result, so CREATOR reading a single string restores it; flags is ignored.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(result)
    }
}
