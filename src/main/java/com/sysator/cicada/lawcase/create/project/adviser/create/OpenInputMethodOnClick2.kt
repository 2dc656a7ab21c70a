/*
 * Behaves like OpenInputMethodOnClick with a block body: each click calls openInputMethod on the
 * held EditText, whatever view was clicked.
 */
package com.sysator.cicada.lawcase.create.project.adviser.create

import android.view.View
import android.widget.EditText
import com.sysator.cicada.openInputMethod

internal class OpenInputMethodOnClick2(private val text: EditText) : (View) -> Unit {
    override fun invoke(p1: View) {
        text.openInputMethod()
    }
}
