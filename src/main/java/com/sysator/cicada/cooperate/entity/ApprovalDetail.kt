package com.sysator.cicada.cooperate.entity

/**
 * An approval process: its name and the members of each node, in node order.
 */
data class ApprovalDetail(
    val id: String? = null,
    val name: String? = null,
    val nodeInfo: ArrayList<ArrayList<ApprovalUser>>? = null
)
