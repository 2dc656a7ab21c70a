/*
 * Claims every HttpResultException and shows its message as a toast unless its code is 2. Any
 * other throwable returns false, so the next handler runs.
 */
package com.sysator.cicada.base.exception

import android.app.Activity

import com.sysator.cicada.utils.ToastUtils

/**
 * http请求相关错误在此处理
 */
class HttpExceptionHandler: IExceptionHandler {

    override fun handle(activity: Activity?, t: Throwable?): Boolean {
        if (t is HttpResultException) {
            if (t.code != 2) {
                ToastUtils.showToast(t.message?: "")
            }
            return true
        } else {
            return false
        }
    }
}
