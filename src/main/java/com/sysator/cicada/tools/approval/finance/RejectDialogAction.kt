/*
 * Positive action of the reject dialog. It reads the trimmed remark and sends approval state 3 to
 * the presenter with an empty invoice number and the activity's files; the dialog is closed only
 * after that call.
 */
package com.sysator.cicada.tools.approval.finance

import android.app.Dialog
import android.widget.EditText
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R

class RejectDialogAction(private val outer: RejectButtonClick) : (CacheViewHolder, Dialog) -> Unit {

    override fun invoke(holder: CacheViewHolder, dialog: Dialog) {
        val remark = holder.containerView.findViewById<EditText>(R.id.editRemark).text.toString().trim()
        outer.activity.presenter
            .onChangeApprovalState(3, "", remark, outer.activity.files)
        dialog.dismiss()
    }
}
