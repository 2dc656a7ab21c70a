/*
 * Opens the input method on the stored EditText and ignores which view triggered the call.
 */
package com.sysator.cicada.lawcase.create.synthesize

import android.view.View
import android.widget.EditText
import com.sysator.cicada.openInputMethod

internal class OpenInputMethodOnClick(private val editText: EditText) : (View) -> Unit {
    override fun invoke(v: View) {
        editText.openInputMethod()
    }
}
