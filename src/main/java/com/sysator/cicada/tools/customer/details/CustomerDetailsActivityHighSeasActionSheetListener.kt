/*
 * Calls the presenter's checkFromHighSeas only for the positive button, so cancelling the dialog
 * makes no presenter call.
 */
package com.sysator.cicada.tools.customer.details

import android.content.DialogInterface

// 从公海挑入
internal class CustomerDetailsActivityHighSeasActionSheetListener(
    private val sheet: CustomerDetailsActivityHighSeasActionSheet
) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        if (i == DialogInterface.BUTTON_POSITIVE) {
            sheet.outer.presenter.checkFromHighSeas()
        }
    }
}
