/*
 * Stateless dialog button listener that dismisses the dialog whichever button was pressed.
 */
package com.sysator.cicada.lawcase.create.project.adviser.create

import android.content.DialogInterface

internal object ServiceTimeDismissClick : DialogInterface.OnClickListener{
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
