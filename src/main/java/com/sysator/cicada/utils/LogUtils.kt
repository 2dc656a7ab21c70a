/*
 * Forwards to android.util.Log and passes the text "null" in place of a null message.
 */
package com.sysator.cicada.utils

import android.util.Log

object LogUtils {
    @JvmStatic
    fun e(tag: String?, msg: String?) {
        Log.e(tag, msg ?: "null")
    }

    @JvmStatic
    fun i(tag: String?, msg: String?) {
        Log.i(tag, msg ?: "null")
    }
}
