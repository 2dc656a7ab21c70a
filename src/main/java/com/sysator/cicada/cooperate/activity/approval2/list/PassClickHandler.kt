/*
 * Handles a tap on the pass action of an approval list row by finding that row's record and
 * choosing a follow-up from its approval type and stage. Records whose type is not CREATE_PROJECT
 * get the shared edit dialog, restyled for passing, whose confirm sends the trimmed remark to
 * listPresenter.onChangeApprovalState with code 2. CREATE_PROJECT records at their last stage go
 * to listPresenter.loadProjectTypeInfo instead, and earlier stages open FinanceRejectDialog with
 * an ApprovalStateChange callback built from this handler.
 */
package com.sysator.cicada.cooperate.activity.approval2.list

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.getWrappedPosition
import com.sysator.cicada.R
import com.sysator.cicada.cooperate.activity.approval2.detail.ApprovalDetailV2Activity
import com.sysator.cicada.cooperate.activity.approval2.detail.FinanceRejectDialog
import com.sysator.cicada.cooperate.activity.create.ApprovalType
import com.sysator.cicada.tools.approval.content.showEditDialog

/**
 * 通过点击事件
 */
class PassClickHandler(
        private val viewHolder: CacheViewHolder,
        internal val owner: ApprovalListAdapter
) : ((View) -> Unit) {


    override fun invoke(view: View) {
        // The holder's position is mapped from the RecyclerView's current adapter onto
        // owner.outer.outer.adapter; with 5 items a mapped value of 5 or -1, or a missing adapter,
        // ends the tap silently.
        val position = owner.outer.outer.requireView().findViewById<RecyclerView>(R.id.recyclerView)
                .adapter?.run { getWrappedPosition(this, owner.outer.outer.adapter, viewHolder.adapterPosition) }?.takeIf { it in 0 until owner.itemCount }
                ?: kotlin.run {
                    return
                }
        // A null record for a valid position also ends the tap with no dialog.
        val approvalRecord = owner.get(position) ?: return

        // Each record that is not CREATE_PROJECT takes this branch and returns, so the stage
        // checks below apply only to project creation.
        if (approvalRecord.approvalType != ApprovalType.CREATE_PROJECT.type) {
            owner.outer.outer.activityOrThrowable
                .showEditDialog { viewHolder, dialog ->
                    viewHolder.containerView.findViewById<EditText>(R.id.editName).text.toString().trim()
                    // The dialog closes before the id check, so a record with a null id closes it
                    // without any state change.
                    dialog.dismiss()
                    val remark = viewHolder.containerView.findViewById<EditText>(R.id.editRemark).text.toString().trim()
                    owner.outer.outer.listPresenter
                            .onChangeApprovalState(approvalRecord.id ?: return@showEditDialog, 2, remark)
                }.apply {
                    // Hiding the name row and auto-number list and showing the spacer leaves only
                    // the remark field; the positive button gets the accent colour and the text
                    // "通过".
                    containerView.findViewById<TextView>(R.id.txtTitle).text = "通过审批"
                    containerView.findViewById<LinearLayout>(R.id.llName).visibility = View.GONE
                    containerView.findViewById<RecyclerView>(R.id.rvAutoNumber).visibility = View.GONE
                    containerView.findViewById<Space>(R.id.space).visibility = View.VISIBLE
                    containerView.findViewById<TextView>(R.id.txtPositive).setTextColor(ContextCompat.getColor(owner.outer.outer.activityOrThrowable, R.color.colorAccent))
                    containerView.findViewById<TextView>(R.id.txtPositive).text = "通过"
                }
            return
        }

        // Only the last stage skips the remark dialog and loads project type info, using the
        // project id parsed from the record's callback data.
        if (approvalRecord.isCurrentLastStage()) {
            val project = approvalRecord.parseProjectIdFromCallBack()
            owner.outer.outer.listPresenter
                    .loadProjectTypeInfo(project, approvalRecord)
        } else {
            // Earlier stages reuse FinanceRejectDialog titled "通过审批"; its result goes to
            // ApprovalStateChange, which receives the record and this handler.
            FinanceRejectDialog.newInstance("通过审批")
                    .apply { callback = ApprovalStateChange(approvalRecord, this@PassClickHandler) }
                    .show(owner.outer.outer.childFragmentManager, ApprovalDetailV2Activity::class.java.simpleName)
        }
    }
}
