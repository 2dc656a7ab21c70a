/*
 * Builds a fresh full date-time formatter, with seconds, in the default locale on each call.
 */
package com.sysator.cicada.cooperate.activity.projecttask

import java.text.SimpleDateFormat
import java.util.Locale

private object SourceFormatter : Function0<SimpleDateFormat> {
    override fun invoke(): SimpleDateFormat {
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    }
}
