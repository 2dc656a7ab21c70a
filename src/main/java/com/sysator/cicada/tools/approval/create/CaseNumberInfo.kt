package com.sysator.cicada.tools.approval.create

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

/**
 * Gson fills id from either auto_number_id or id in the JSON.
 */
@Parcelize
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
}
