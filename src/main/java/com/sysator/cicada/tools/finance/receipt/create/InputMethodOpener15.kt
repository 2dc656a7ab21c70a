/*
 * Function object that calls the view's openInputMethod extension, for any (View) -> Unit
 * callback.
 */
package com.sysator.cicada.tools.finance.receipt.create

import android.view.View

import com.sysator.cicada.openInputMethod

internal object InputMethodOpener15 : (View) -> Unit {
    override fun invoke(view: View) {
        view.openInputMethod()
    }
}
