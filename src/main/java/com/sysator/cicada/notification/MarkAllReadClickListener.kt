/*
 * Dialog listener that asks the fragment's presenter to mark messages as read only when the
 * positive button is pressed.
 */
package com.sysator.cicada.notification

import android.content.DialogInterface

internal class MarkAllReadClickListener(
        private val handler: MarkAllReadDialogHandler
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Negative and neutral presses fall through and do nothing.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            handler.fragment.presenter.markAsRead("")
        }
    }
}
