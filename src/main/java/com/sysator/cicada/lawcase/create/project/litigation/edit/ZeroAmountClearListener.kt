/*
 * Opens the keyboard on click and empties an EditText showing exactly "0.0". Any other view type
 * fails at the cast.
 */
package com.sysator.cicada.lawcase.create.project.litigation.edit

import android.view.View
import android.widget.EditText

import com.sysator.cicada.openInputMethod

object ZeroAmountClearListener : View.OnClickListener {

    override fun onClick(view: View) {

        view.openInputMethod()

        view as EditText
        if (view.text.toString() == "0.0") {

            view.setText(null)
        }
    }
}
