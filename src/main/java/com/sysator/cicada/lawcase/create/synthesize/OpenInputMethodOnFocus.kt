/*
 * Opens the input method on the stored EditText whenever invoked and ignores the view argument.
 */
package com.sysator.cicada.lawcase.create.synthesize

import android.view.View
import android.widget.EditText
import com.sysator.cicada.openInputMethod

internal class OpenInputMethodOnFocus(private val editText: EditText) : (View) -> Unit {
    override fun invoke(v: View) {
        editText.openInputMethod()
    }
}
