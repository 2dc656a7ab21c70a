/*
 * Click handler whose only action is opening the input method on its one EditText.
 */
package com.sysator.cicada.tools.customer.create

import android.view.View
import android.widget.EditText

import com.sysator.cicada.openInputMethod

class ViewHolderCreatedInputClick24(private val text: EditText) : (View) -> Unit {
    override fun invoke(v: View) {
        text.openInputMethod()
    }
}
