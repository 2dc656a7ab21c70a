package com.sysator.cicada.bean

/**
 * One project permission of the user: its code and write/read rights.
 */
data class UserSource(
    val code: String = "",
    val write: Boolean = false,
    val read: Boolean = false
)
