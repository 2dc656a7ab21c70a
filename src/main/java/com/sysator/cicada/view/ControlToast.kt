package com.sysator.cicada.view

import android.view.View
import android.widget.Toast

/** A short toast placed by [gravity], shown from the given view's context. */
object ControlToast {
    fun show(view: View, message: String, gravity: Int) {
        Toast.makeText(view.context, message, Toast.LENGTH_SHORT).apply {
            setGravity(gravity, 0, 0)
        }.show()
    }
}
