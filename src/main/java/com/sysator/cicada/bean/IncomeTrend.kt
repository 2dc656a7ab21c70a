package com.sysator.cicada.bean

/**
 * One point of the income trend: the amount and its date label.
 */
data class IncomeTrend(
    val money: String? = null,
    val date: String? = null
)
