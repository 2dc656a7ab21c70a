/*
 * Summarises an employee's hours, assigned, completed and delayed task counts, and a text delay
 * rate, each taken from a snake_case JSON key.
 */
package com.sysator.cicada.bean

import com.google.gson.annotations.SerializedName

data class EmployeeOverviewBean(
    val id: String? = null,
    @SerializedName("total_working_hours")
    val totalWorkingHours: Double? = 0.0,

    @SerializedName("total_assigned_task_count")
    val totalAssignedTaskCount: Long? = 0,

    @SerializedName("total_complate_task_count")
    val totalCompleteTaskCount: Long? = 0,

    @SerializedName("total_delay_task_count")
    val totalDelayTaskCount: Long? = 0,

    @SerializedName("delay_rate")
    val delayRate: String? = null,

    )
