package com.sysator.cicada.bean

/**
 * Reply of the calendar title change: the title the server stored.
 */
data class ModifyCalendarTitle(val title: String = "")
