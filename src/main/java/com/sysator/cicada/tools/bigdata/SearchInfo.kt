/*
 * Gson model for one search response: a single top-level condition, a result page of T, the total
 * count and a mutable notify flag.
 */
package com.sysator.cicada.tools.bigdata

import com.google.gson.annotations.SerializedName
import com.sysator.cicada.bean.ListResponse

class SearchInfo<out T>(
        @SerializedName("cond")
        val conditions: TopLevelCondition,
        val searchList: ListResponse<@UnsafeVariance T>,
        @SerializedName("count")
        val total: Int,
        @SerializedName("is_notify")
        var isNotify: Boolean = false
)
