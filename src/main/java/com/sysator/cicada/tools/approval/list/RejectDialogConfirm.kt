/*
 * Confirm callback for the reject dialog. It submits state 3 with an empty reviewer name and the
 * trimmed remark, then dismisses the dialog.
 */
package com.sysator.cicada.tools.approval.list

import android.app.Dialog
import android.widget.EditText
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.tools.approval.ApprovalBean

internal class RejectDialogConfirm(private val bean: ApprovalBean, private val action: RejectApprovalAction) : (CacheViewHolder, Dialog) -> Unit {
    override fun invoke(it: CacheViewHolder, dialog: Dialog) {
        val reviewOpinion = it.containerView.findViewById<EditText>(R.id.editRemark).text.toString().trim()
        // The presenter is called before dismiss, so the dialog is still showing when the call
        // starts.
        action.adapter.owner.fragment.presenter.onChangeApprovalState(bean.id, 3, bean.type, "", reviewOpinion)
        dialog.dismiss()
    }

}
