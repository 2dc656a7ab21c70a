package com.sysator.cicada.bean

/**
 * Reply of the calendar complete / all-day switches: the state the server stored.
 */
data class ModifyCompleteStatus(val status: Boolean = false)
