/*
 * Holds the four per-status task counts and builds parallel lists of labels, names and query
 * values, so one index selects the same status in each.
 */
package com.sysator.cicada.todo.task

import com.google.gson.annotations.SerializedName

/**
 * Gson fills unComplete from the JSON key uncomplete; the other fields use their own names.
 */
data class TodoFilterBean(
        @SerializedName("uncomplete")
        val unComplete: Int,
        val complete: Int,
        val assigned: Int,
        val focuses: Int
){
    fun filterKeys(): java.util.ArrayList<String> {
        return arrayListOf("未完成 $unComplete",
                "已完成 $complete",
                "我执行的 $assigned",
                "我关注的 $focuses")
    }
    fun filterNames(): java.util.ArrayList<String> {
        return arrayListOf("未完成",
                "已完成",
                "我执行的",
                "我关注的")
    }
    fun filterValues(): java.util.ArrayList<String> {
        return arrayListOf("uncomplete",
                "complete",
                "assigned",
                "focuses")
    }
    /**
     * Pairs each count label with its query value, e.g. "未完成 3" with "uncomplete".
     */
    fun filterMapList() = filterKeys().zip(filterValues())
}
