/*
 * Holds counts for several statuses plus a total, and any count that is not set stays null.
 */
package com.sysator.cicada.cooperate.entity

data class GroupStatisticsResponse(
    val abortCount: Int? = null,
    val approvingCount: Int? = null,
    val preparativeCount: Int? = null,
    val runningCount: Int? = null,
    val totalCount: Int? = null
)
