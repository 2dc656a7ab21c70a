/*
 * Gson maps work_hour into time and begin_time into beginTime. Only status has no default value.
 */
package com.sysator.cicada.time

import com.google.gson.annotations.SerializedName

data class CurrentTimeBean(
        val exist: Boolean = false,
        @SerializedName("work_hour")
        val time: Int = 0,
        val status: Int,
        @SerializedName("begin_time")
        val beginTime: String = ""
)
