/*
 * Click handler that opens the soft keyboard for the given EditText, whichever view was clicked.
 */
package com.sysator.cicada.lawcase.create.project.litigation.create

import android.view.View
import android.widget.EditText

import com.sysator.cicada.openInputMethod

class OpenInputMethodAction(val text: EditText) : (View) -> Unit {
    override fun invoke(it: View) {
        text.openInputMethod()
    }

}
