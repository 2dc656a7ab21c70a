/*
 * Handles a tap on the reject action of an approval list row: it finds the row's record the same
 * way PassClickHandler does and always ends in listPresenter.onChangeApprovalState with code 3 and
 * the text the user typed. Records that are not CREATE_PROJECT use the shared edit dialog,
 * restyled for rejecting. CREATE_PROJECT records, at any stage, use FinanceRejectDialog, whose
 * callback sends its text straight to the presenter.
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
 * 驳回点击事件
 */
class RejectClickHandler(
        private val viewHolder: CacheViewHolder,
        private val owner: ApprovalListAdapter
) : ((View) -> Unit) {


    override fun invoke(view: View) {
        // 驳回： 通用的 只需要录入驳回意见
        val position = owner.outer.outer.requireView().findViewById<RecyclerView>(R.id.recyclerView)
                .adapter?.run { getWrappedPosition(this, owner.outer.outer.adapter, viewHolder.adapterPosition) }?.takeIf { it in 0 until owner.itemCount }
                ?: kotlin.run { return }

        // A position outside the adapter's items or a null record stops here, so no dialog opens.
        val approvalRecord = owner.get(position) ?: return
        // Unlike passing, rejecting has no stage check, so every CREATE_PROJECT record goes to
        // FinanceRejectDialog.
        if (approvalRecord.approvalType != ApprovalType.CREATE_PROJECT.type) {
            owner.outer.outer.activityOrThrowable.showEditDialog { viewHolder, customDialog ->
                val newString = viewHolder.containerView.findViewById<EditText>(R.id.editRemark).text.toString().trim()
                // The presenter is called before dismiss, so a record with a null id returns from
                // the lambda early and leaves the dialog open.
                owner.outer.outer.listPresenter.onChangeApprovalState(approvalRecord.id
                        ?: return@showEditDialog, 3, newString)
                customDialog.dismiss()
            }.apply {
                // Only the remark field stays visible; the positive button reads "驳回" in the error
                // colour rather than the accent used for passing.
                containerView.findViewById<TextView>(R.id.txtTitle).text = "驳回审批"
                containerView.findViewById<LinearLayout>(R.id.llName).visibility = View.GONE
                containerView.findViewById<RecyclerView>(R.id.rvAutoNumber).visibility = View.GONE
                containerView.findViewById<Space>(R.id.space).visibility = View.VISIBLE
                containerView.findViewById<TextView>(R.id.txtPositive).setTextColor(ContextCompat.getColor(owner.outer.outer.activityOrThrowable, R.color.colorError))
                containerView.findViewById<TextView>(R.id.txtPositive).text = "驳回"
            }
        } else {
            FinanceRejectDialog.newInstance("驳回审批")
                    .apply {
                        // The callback gets the dialog's entered text as it; a null record id is
                        // sent as an empty string rather than stopping the call.
                        callback = {
                            owner.outer.outer.listPresenter
                                    .onChangeApprovalState(approvalRecord.id ?: "", 3, it)
                        }
                    }
                    .show(owner.outer.outer.childFragmentManager, ApprovalDetailV2Activity::class.java.simpleName)
        }
    }
}
