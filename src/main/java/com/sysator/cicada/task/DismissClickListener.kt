/*
 * Stateless dialog button listener that dismisses whichever dialog was clicked.
 */
package com.sysator.cicada.task

import android.content.DialogInterface

object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
