/*
 * Generic paged-list envelope for Gson: a total count, next and previous links, and an item list
 * read from any of four keys.
 */
package com.sysator.cicada.bean

import com.google.gson.annotations.SerializedName

class ListResponse<T> {

    @SerializedName(value = "count", alternate = ["total"])
    var count = 0
    var next: String? = null
    var previous: String? = null

    @SerializedName(value = "results", alternate = ["data", "list", "result"])
    var results: ArrayList<T> = ArrayList()
    val page: Int = 1
    var isHas_complete = false
    var beforeId: String? = null
}
