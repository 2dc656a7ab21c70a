/*
 * One ranking row with a user name, integer working hours and completed count, from snake_case
 * JSON.
 */
package com.sysator.cicada.bean

import com.google.gson.annotations.SerializedName

data class EmployeeWorkTimeRankBean(
    @SerializedName("user_name")
    val userName: String? = null,

    @SerializedName("working_hours_count")
    var workingHours: Int? = 0,

    @SerializedName("complete_count")
    var completeCount: Int? = 0
)
