package com.sysator.cicada.bean

import java.io.Serializable

/**
 * The user's next calendar event, shown as the reminder on the home page.
 */
data class LatelyCalendarEventVO(
    val id: String = "",
    val title: String? = null,
    val startTime: String? = null
) : Serializable
