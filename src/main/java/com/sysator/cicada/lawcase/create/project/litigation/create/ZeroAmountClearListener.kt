/*
 * A shared click handler for an EditText. It opens the input method and empties the field only
 * when it reads exactly "0.0", so "0" and "0.00" are kept.
 */
package com.sysator.cicada.lawcase.create.project.litigation.create

import android.view.View
import android.widget.EditText
import com.sysator.cicada.openInputMethod

object ZeroAmountClearListener : (View) -> Unit {

    override fun invoke(it: View) {
        it.openInputMethod()
        val text = it as EditText
        if (text.text.toString() == "0.0") {
            text.text = null
        }
    }
}
