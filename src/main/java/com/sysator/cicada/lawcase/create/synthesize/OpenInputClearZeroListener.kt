/*
 * Opens the keyboard for the view, then clears its text if it is exactly 0.0; a view that is not
 * an EditText makes the cast throw.
 */
package com.sysator.cicada.lawcase.create.synthesize

import android.view.View
import android.widget.EditText
import com.sysator.cicada.openInputMethod

internal object OpenInputClearZeroListener : (View) -> Unit {
    override fun invoke(v: View) {
        v.openInputMethod()
        val et = v as EditText
        if (et.text.toString() == "0.0")
            et.setText(null)
    }

}
