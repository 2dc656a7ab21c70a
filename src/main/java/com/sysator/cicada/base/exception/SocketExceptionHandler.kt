/*
 * Treats socket, interrupted I/O (which includes socket timeouts), unknown host or service
 * failures and any retrofit HttpException as one case: it shows a network-error toast and returns
 * true. Any other throwable returns false, and the activity argument is unused.
 */
package com.sysator.cicada.base.exception

import android.app.Activity
import com.sysator.cicada.utils.ToastUtils
import java.io.InterruptedIOException
import java.net.SocketException
import java.net.UnknownHostException
import java.net.UnknownServiceException
import retrofit2.HttpException

class SocketExceptionHandler : IExceptionHandler {
    override fun handle(activity: Activity?, t: Throwable): Boolean {
        if (t is SocketException || t is HttpException
                || t is InterruptedIOException || t is UnknownHostException ||
                t is UnknownServiceException) {
            ToastUtils.showToast("网络异常，请检查网络连接", false)
        } else {
            return false
        }
        return true
    }
}
