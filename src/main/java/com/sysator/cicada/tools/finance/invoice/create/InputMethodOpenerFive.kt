/*
 * Click handler that opens the soft keyboard for the view it receives.
 */
package com.sysator.cicada.tools.finance.invoice.create

import android.view.View

import com.sysator.cicada.openInputMethod

internal object InputMethodOpenerFive : (View) -> Unit {
    override fun invoke(view: View) {
        view.openInputMethod()
    }
}
