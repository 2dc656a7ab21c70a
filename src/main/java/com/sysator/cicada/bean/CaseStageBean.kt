package com.sysator.cicada.bean

/**
 * One stage of a project with its task counts.
 */
data class CaseStageBean(
    var id: String = "",
    var name: String = "",
    var sort: Int = 0,
    var total: Int = 0,
    var complete: Int = 0
)
