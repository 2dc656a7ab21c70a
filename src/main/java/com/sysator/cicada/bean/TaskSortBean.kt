package com.sysator.cicada.bean

/**
 * A task in its new place when the tasks of a stage are reordered.
 */
data class TaskSortBean(val id: String = "")
