/*
 * Calls the presenter's throwHighSeas only when the positive button is pressed, so other buttons
 * trigger no presenter call.
 */
package com.sysator.cicada.tools.customer.details

import android.content.DialogInterface

// 投入公海
internal class CustomerDetailsActivityDevelopActionSheetListener(
    private val sheet: CustomerDetailsActivityDevelopActionSheet
) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        if (i == DialogInterface.BUTTON_POSITIVE) {
            sheet.outer.presenter.throwHighSeas()
        }
    }
}
