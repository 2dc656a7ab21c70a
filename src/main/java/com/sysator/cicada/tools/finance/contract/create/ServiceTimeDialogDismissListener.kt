/*
 * Stateless dialog click listener that only dismisses the dialog, whichever button was pressed.
 */
package com.sysator.cicada.tools.finance.contract.create

import android.content.DialogInterface

/*服务周期*/
object ServiceTimeDialogDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
