/*
 * Opens the soft keyboard for the EditText given at construction on any click, whichever view was
 * clicked, and can be used wherever a (View) -> Unit lambda is expected.
 */
package com.sysator.cicada.tools.customer.create

import android.view.View
import android.widget.EditText

import com.sysator.cicada.openInputMethod

/**弹出软键盘*/
class OpenInputMethodOnClick(
        /**当前控件*/
        private val thisApply: EditText) : (View) -> Unit {
    override fun invoke(it: View) {
        //开启键盘
        thisApply.openInputMethod()
    }

}
