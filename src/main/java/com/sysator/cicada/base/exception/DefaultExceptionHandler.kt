/*
 * Last handler in the chain: it prints the stack trace and returns true for any throwable, so
 * nothing passes beyond it.
 */
package com.sysator.cicada.base.exception

import android.app.Activity

/**
 * 默认的错误处理器，注意作为责任链的尾部
 *
 */
class DefaultExceptionHandler: IExceptionHandler {

    override fun handle(activity: Activity, t: Throwable): Boolean {
        t.printStackTrace()
        return true
    }
}
