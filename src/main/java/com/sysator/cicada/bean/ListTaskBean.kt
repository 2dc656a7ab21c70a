package com.sysator.cicada.bean

/**
 * The tasks of one stage, with the stage name and the project status.
 */
data class ListTaskBean(
    val stage_name: String = "",
    val status: Int = 0,
    val tasks: List<TaskBean> = arrayListOf()
)
