/*
 * Stateless click callback that opens the soft keyboard for the clicked view.
 */
package com.sysator.cicada.task

import android.view.View
import com.sysator.cicada.openInputMethod

object OpenInputMethodClick : (View) -> Unit {
    override fun invoke(view: View) {
        view.openInputMethod()
    }
}
