/*
 * Vibrates for the given milliseconds. A null context or a missing vibrator service does nothing.
 */
package com.sysator.cicada.utils

import android.content.Context
import android.os.Vibrator

object VibratorUtil {
    @Suppress("DEPRECATION", "FunctionName")
    fun Vibrate(context: Context?, milliseconds: Long) {
        (context?.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator)?.vibrate(milliseconds)
    }
}
