package com.sysator.cicada.bean

import com.google.gson.annotations.SerializedName

/**
 * One page of notifications and the total count of the query.
 */
data class MessageResponse(
    @SerializedName(value = "totalCount", alternate = ["TotalCount"])
    val totalCount: Int = 0,
    @SerializedName(value = "data", alternate = ["Data"])
    val data: MutableList<MessageBean>? = null
)
