/*
 * A click handler that only opens the input method on the EditText given at construction, not on
 * the clicked view.
 */
package com.sysator.cicada.lawcase.create.project.litigation.create

import android.view.View
import android.widget.EditText
import com.sysator.cicada.openInputMethod

internal class TextInputClickListener(private val text: EditText) : (View) -> Unit {

    override fun invoke(it: View) {
        text.openInputMethod()
    }
}
