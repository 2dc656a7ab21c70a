/*
 * Holds four customer counts that Gson maps from snake_case JSON keys. It is Serializable so Java
 * serialization can carry it.
 */
package com.sysator.cicada.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CustomerCountVO(
    @SerializedName("common_count")
    val commonCount: Int,

    @SerializedName("development_count")
    val developmentCount: Int,

    @SerializedName("responsible_count")
    val responsibleCount: Int,

    @SerializedName("today_common_count")
    val todayCommonCount: Int,
) : Serializable {
}
