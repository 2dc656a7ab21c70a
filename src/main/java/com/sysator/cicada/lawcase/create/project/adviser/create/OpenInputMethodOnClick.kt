/*
 * Click handler usable as a function: it calls openInputMethod on the held EditText, ignoring
 * which view was clicked.
 */
package com.sysator.cicada.lawcase.create.project.adviser.create

import android.view.View
import android.widget.EditText
import com.sysator.cicada.openInputMethod

internal class OpenInputMethodOnClick(private val text: EditText) : (View) -> Unit {
    override fun invoke(p1: View) = text.openInputMethod()
}
