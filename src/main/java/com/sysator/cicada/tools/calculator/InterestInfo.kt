/*
 * Holds one interest figure that Gson reads from JSON and that can be passed as a Parcelable.
 * Every field is a nullable string.
 */
package com.sysator.cicada.tools.calculator

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class InterestInfo(
    @SerializedName("total_money", alternate = ["money"])
    val money: String? = null,
    @SerializedName("begin_date")
    val begin: String? = null,
    @SerializedName("end_date")
    val end: String? = null,
    @SerializedName("rate_title")
    val rateTitle: String? = null,
    val rate: String? = null,
    val days: String? = null,
    @SerializedName("formula", alternate = ["total_formula"])
    val formula: String? = null
) : Parcelable {

    /**
     * Counts as empty when money is null or an empty string, whatever the other fields hold.
     */
    fun isEmpty(): Boolean = money.isNullOrEmpty()
}
