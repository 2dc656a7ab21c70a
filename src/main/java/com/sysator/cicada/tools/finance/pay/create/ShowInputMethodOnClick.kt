package com.sysator.cicada.tools.finance.pay.create

import android.view.View
import com.sysator.cicada.openInputMethod

/**
 * Opens the soft keyboard for the given view, like ShowInputMethodAction.
 */
object ShowInputMethodOnClick : (View) -> Unit {

    override fun invoke(it: View) {
        it.openInputMethod()
    }
}
