/*
 * Holds a numbering rule id and the number text. Gson reads it from JSON under either
 * "auto_number_id" or "id", and it is passed between Android components as a Parcelable.
 */
package com.sysator.cicada.tools.approval.create

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * The secondary constructor keeps the first non-null argument, so contractNumber = "C1" with
 * caseNumber = "K2" gives content "C1" and id "".
 */
data class CaseNumberInfo(
        @SerializedName(value = "auto_number_id", alternate = ["id"])
        var id: String? = "",

        var content: String? = null
) : Parcelable {
    /**
     * Builds a typed number with no rule id; callers name the number text in several ways.
     */
    constructor(
        number: String? = null, contractNumber: String? = null, customNumber: String? = null,
        caseNumber: String? = null, caseNumberText: String? = null
    ) : this("", number ?: contractNumber ?: customNumber ?: caseNumber ?: caseNumberText)

    /**
     * id is written before content, and createFromParcel reads them back in that order, so both
     * sides must change together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(content)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<CaseNumberInfo> {
        /**
         * Two strings match the primary constructor, so the first string read becomes id, not
         * number text.
         */
        override fun createFromParcel(parcel: Parcel) = CaseNumberInfo(parcel.readString(), parcel.readString())
        override fun newArray(size: Int) = arrayOfNulls<CaseNumberInfo>(size)
    }
}
