/*
 * Each call creates a new SimpleDateFormat rendering month.day hours:minutes.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.file

import java.text.SimpleDateFormat
import java.util.Locale

internal val MonthDayTimeFormat = { SimpleDateFormat("MM.dd HH:mm", Locale.getDefault()) }
