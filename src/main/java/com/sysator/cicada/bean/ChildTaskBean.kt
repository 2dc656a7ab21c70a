package com.sysator.cicada.bean

/**
 * A check item of a task; completeStage 1 means done.
 */
data class ChildTaskBean(
    var content: String = "",
    var id: String = "",
    var completeStage: Int = 0
)
