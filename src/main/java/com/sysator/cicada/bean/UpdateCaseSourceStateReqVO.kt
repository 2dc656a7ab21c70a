/*
 * Request body pairing an applyId with a numeric status, serializable by Gson and Java.
 */
package com.sysator.cicada.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class UpdateCaseSourceStateReqVO(
    @SerializedName("applyId")
    val applyId: String,
    @SerializedName("status")
    val status: Int
):Serializable {
}
