/*
 * Gives the signing form the same click behaviour as OpenInputMethodOnClick: any click opens the
 * soft keyboard of the stored EditText, whatever view was clicked.
 */
package com.sysator.cicada.tools.customer.create

import android.view.View
import android.widget.EditText

import com.sysator.cicada.openInputMethod

/**签署合同类型软键盘*/
class OpenSigningInputMethodOnClick(
        /**当前控件*/
        private val thisApply: EditText) : (View) -> Unit {
    override fun invoke(it: View) {
        //开启键盘
        thisApply.openInputMethod()
    }
}
