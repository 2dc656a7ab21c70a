package com.sysator.cicada.bean

import com.google.gson.annotations.SerializedName

class ListAndMapResponse<T, K, V> {

    @SerializedName(value = "count", alternate = ["total"])
    var count = 0
    var next: String? = null
    var previous: String? = null

    @SerializedName("overdue_count")
    var overdueCount = 0

    @SerializedName("todo_count")
    var todoCount = 0

    @SerializedName("unoverdue_count")
    var unoverdueCount = 0

    /**
     * The implicit no-arg constructor runs these initializers, so a reply without any of the four
     * keys leaves an empty list rather than null.
     */
    @SerializedName(value = "results", alternate = ["data", "list", "result"])
    var results: ArrayList<T> = ArrayList()
    val page: Int = 1

    @SerializedName("task_permission")
    var map: HashMap<K, V> = HashMap()
    var isHas_complete = false
    var beforeId: String? = null
}
