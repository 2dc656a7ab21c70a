/*
 * Same shape as SearchInfo, except that "cond" maps to a list of top-level conditions instead of a
 * single condition.
 */
package com.sysator.cicada.tools.bigdata

import com.google.gson.annotations.SerializedName
import com.sysator.cicada.bean.ListResponse

class SearchInfoLegel<out T>(
    @SerializedName("cond")
    val conditions: ArrayList<TopLevelCondition>,
    val searchList: ListResponse<@UnsafeVariance T>,
    @SerializedName("count")
    val total: Int,
    @SerializedName("is_notify")
    var isNotify: Boolean = false
)
