/*
 * A click handler that opens the input method for the EditText it was built with, whichever view
 * was clicked.
 */
package com.sysator.cicada.lawcase.create.synthesize

import android.view.View
import android.widget.EditText

import com.sysator.cicada.openInputMethod

class OpenInputMethodClickAction(private val text: EditText) : (View) -> Unit {

    override fun invoke(p1: View) {
        openInputMethod(text)
    }

}
