/*
 * Click handler that calls openInputMethod on the EditText given at construction, ignoring the
 * clicked view.
 */
package com.sysator.cicada.tools.customer.edit

import android.view.View
import android.widget.EditText

import com.sysator.cicada.openInputMethod

internal class BindHeaderInputClickF(
        private val text: EditText) : (View) -> Unit{
    override fun invoke(p1: View) {
        text.openInputMethod()
    }
}
