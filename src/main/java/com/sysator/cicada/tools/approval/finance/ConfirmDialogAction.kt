/*
 * Positive action of the confirm dialog. It closes the dialog, reads the trimmed invoice number
 * and remark from the holder, and passes them with the activity's attachment files to the
 * presenter as approval state 2.
 */
package com.sysator.cicada.tools.approval.finance

import android.app.Dialog
import android.widget.EditText
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R

/**
确认弹窗中点击确定按钮
 */
class ConfirmDialogAction(private val outer: ConfirmButtonClick) : (CacheViewHolder, Dialog) -> Unit {

    override fun invoke(holder: CacheViewHolder, dialog: Dialog) {
        dialog.dismiss()
        val invoiceNumber = holder.containerView.findViewById<EditText>(R.id.editName).text.toString().trim()
        val remark = holder.containerView.findViewById<EditText>(R.id.editRemark).text.toString().trim()
        outer.activity.presenter
            .onChangeApprovalState(2, invoiceNumber, remark, outer.activity.files)
    }
}
