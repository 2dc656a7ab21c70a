package com.sysator.cicada.bean

/**
 * Project counts of a group per status.
 */
data class GroupInformation(
    val preApproval: Int = 0,
    val underWay: Int = 0,
    val ceased: Int = 0,
    val approval: Int = 0
)
