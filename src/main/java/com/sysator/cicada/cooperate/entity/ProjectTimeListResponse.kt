package com.sysator.cicada.cooperate.entity

/**
 * One page of a project's work time records and the total count.
 */
data class ProjectTimeListResponse(
    val result: ArrayList<WorkTimeInfo>? = null,
    val total: Int? = null
)
