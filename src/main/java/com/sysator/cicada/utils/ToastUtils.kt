package com.sysator.cicada.utils

import android.widget.Toast

/**
 * Shows toasts through [BottomDelegateImpl]. isShort false asks for a long toast.
 */
object ToastUtils {
    private val delegate: ToastDelegate by lazy { BottomDelegateImpl() }

    fun showToast(msg: String?, isShort: Boolean? = null) {
        delegate.show(msg ?: "", 0, if (isShort == false) Toast.LENGTH_LONG else Toast.LENGTH_SHORT)
    }

    fun showToastL(msg: String?) = showToast(msg, false)
}
