package com.sysator.cicada.bean

/**
 * Reply of the calendar address change: the address the server stored.
 */
data class ModifyAddress(val address: String = "")
