/*
 * Confirm callback for the pass dialog. It trims the reviewer name and remark fields, closes the
 * dialog, and submits state 2 for the bean through the presenter reached via the action's adapter.
 */
package com.sysator.cicada.tools.approval.list

import android.app.Dialog
import android.widget.EditText
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.tools.approval.ApprovalBean

internal class PassDialogConfirm(private val bean: ApprovalBean, private val action: PassApprovalAction) : (CacheViewHolder, Dialog) -> Unit {
    override fun invoke(it: CacheViewHolder, dialog: Dialog) {
        // Whitespace-only input becomes an empty string after trim.
        val reviewerName = it.containerView.findViewById<EditText>(R.id.editName).text.toString().trim()
        dialog.dismiss()
        val reviewOpinion = it.containerView.findViewById<EditText>(R.id.editRemark).text.toString().trim()
        action.adapter.owner.fragment.presenter.onChangeApprovalState(bean.id, 2, bean.type, reviewerName, reviewOpinion)
    }

}
