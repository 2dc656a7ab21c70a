/*
 * Click handler that only opens the soft keyboard for the EditText given at construction.
 */
package com.sysator.cicada.lawcase.create.synthesize

import android.view.View
import android.widget.EditText

import com.sysator.cicada.openInputMethod

class EditTextOpenInputFunction(private val editText: EditText): (View) -> Unit {

    override fun invoke(p1: View) {
        editText.openInputMethod()
    }
}
