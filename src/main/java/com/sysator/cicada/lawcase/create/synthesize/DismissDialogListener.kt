/*
 * Shared stateless click handler that dismisses the dialog whichever button was pressed.
 */
package com.sysator.cicada.lawcase.create.synthesize

import android.content.DialogInterface

internal object DismissDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
