package com.sysator.cicada.bean

/**
 * Task permissions of the current user; the names are the server's keys. Null counts as false.
 */
data class TaskPermission(
    val COMPLETE_ACTIVATE_TASK: Boolean? = null,
    val COMPLETE_ACTIVATE_CHECK: Boolean? = null
)
