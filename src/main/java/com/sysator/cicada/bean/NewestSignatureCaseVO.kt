/*
 * Carries the newest signed case from JSON: its summary and id, the signature time, and the
 * signer's id and name, Serializable for passing whole.
 */
package com.sysator.cicada.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class NewestSignatureCaseVO(
    @SerializedName("caseSummary")
    val caseSummary: String,
    @SerializedName("id")
    val id: String,
    @SerializedName("signatureTime")
    val signatureTime: String,
    @SerializedName("userId")
    val userId: String,
    @SerializedName("userName")
    val userName: String
) : Serializable
