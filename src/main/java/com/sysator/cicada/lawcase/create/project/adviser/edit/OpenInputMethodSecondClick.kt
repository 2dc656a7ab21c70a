/*
 * Works like OpenInputMethodClick: each click calls openInputMethod on the stored EditText and
 * ignores the clicked view.
 */
package com.sysator.cicada.lawcase.create.project.adviser.edit

import android.view.View
import android.widget.EditText

import com.sysator.cicada.openInputMethod

/*
 * 点击后打开输入法
 */
class OpenInputMethodSecondClick(
        private val text: EditText
) : (View) -> Unit {
    override fun invoke(it: View) {

        text.openInputMethod()
    }
}
