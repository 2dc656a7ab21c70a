/*
 * Builds a new month-and-day formatter in the default locale on each call.
 */
package com.sysator.cicada.cooperate.activity.projecttask

import java.text.SimpleDateFormat
import java.util.Locale

private object OutFormatter : Function0<SimpleDateFormat> {
    override fun invoke(): SimpleDateFormat {
        return SimpleDateFormat("MM月dd日", Locale.getDefault())
    }
}
