/*
 * Wraps a network reply: a numeric code, a message, a request id and a payload of type T.
 */
package com.sysator.cicada.bean

import com.google.gson.annotations.SerializedName

class NetResBean<T>(
    @SerializedName("code")
    val code: Int,
    @SerializedName("data")
    val `data`: T,
    @SerializedName("message")
    val message: String,
    @SerializedName("requestId")
    val requestId: String
)
