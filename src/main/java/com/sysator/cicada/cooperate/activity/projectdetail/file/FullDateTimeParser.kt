/*
 * Each call creates a new, unshared SimpleDateFormat for year-to-second timestamps.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.file

import java.text.SimpleDateFormat
import java.util.Locale

internal val FullDateTimeParser =
    { SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()) }
