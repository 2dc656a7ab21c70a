package com.sysator.cicada.tools.finance.pay.create

import android.view.View
import com.sysator.cicada.openInputMethod

/**
 * Click action that opens the soft keyboard for the clicked view.
 */
object ShowInputMethodAction : (View) -> Unit {

    override fun invoke(it: View) {
        it.openInputMethod()
    }
}
