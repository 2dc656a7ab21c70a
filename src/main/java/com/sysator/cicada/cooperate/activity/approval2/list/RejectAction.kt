/*
 * Handles the reject button of an approval list row the same way the approve action does, but it
 * sends state code 3 and has no last-stage shortcut. It finds the tapped record through the
 * fragment's wrapper adapter. Project-creation records then get a FinanceRejectDialog for the
 * reason, and other types get the shared edit dialog restyled as a reject form with an
 * error-colored button.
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
import com.sysator.cicada.cooperate.entity.ApprovalRecordV2
import com.sysator.cicada.tools.approval.content.showEditDialog

/**
 * 驳回审批
 */
internal class RejectAction(
    private val itemHolder: CacheViewHolder,
    private val adapter: ApprovalListAdapter
) : (View) -> Unit {
    override fun invoke(p1: View) {
        // Nothing happens when the mapped position is null or outside 0 until itemCount, or when
        // the item at that index is null.
        adapter.scope.fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter?.getWrappedPosition(
            wrapperAdapter = adapter.scope.fragment.adapter,
            adapterPosition = itemHolder.adapterPosition
        )?.takeIf { it in (0..<adapter.itemCount) }?.let { position ->
            (adapter[position] as ApprovalRecordV2?)?.let { itemData ->
                when (itemData.approvalType) {
                    ApprovalType.CREATE_PROJECT.type -> {
                        // 创建项目审批只需填写原因
                        FinanceRejectDialog.newInstance("驳回审批").also {
                            // The reason from the dialog goes straight to the presenter, and a
                            // null record id is sent as an empty string.
                            it.callback = { reason ->
                                adapter.scope.fragment.presenter.onChangeApprovalState(
                                    itemData.id ?: "",
                                    3,
                                    reason,
                                )
                            }
                        }.show(adapter.scope.fragment.childFragmentManager, ApprovalDetailV2Activity::class.java.simpleName)
                    }
                    else -> {
                        adapter.scope.fragment.activityOrThrowable.let {
                            // Only the remark field is read and trimmed, and an empty remark is
                            // still submitted.
                            it.showEditDialog { holder, dialog ->
                                holder.containerView.findViewById<EditText>(R.id.editRemark)
                                    .text.toString().trim().let { remark ->
                                        itemData.id?.let { id ->
                                            adapter.scope.fragment.presenter.onChangeApprovalState(
                                                id,
                                                3,
                                                remark,
                                            )
                                            // The dialog is dismissed only after the presenter
                                            // call and only when the id is non-null, so with a
                                            // null id it stays open and nothing is sent.
                                            dialog.dismiss()
                                        }
                                    }
                            }.apply {
                                // Turns the shared edit dialog into a reject form: it hides the
                                // name row and the auto-number list, shows the spacer, and gives
                                // the positive button the colorError color and the reject label.
                                containerView.findViewById<TextView>(R.id.txtTitle).text = "驳回审批"
                                containerView.findViewById<LinearLayout>(R.id.llName).visibility = View.GONE
                                containerView.findViewById<RecyclerView>(R.id.rvAutoNumber).visibility = View.GONE
                                containerView.findViewById<Space>(R.id.space).visibility = View.VISIBLE
                                containerView.findViewById<TextView>(R.id.txtPositive).setTextColor(
                                    ContextCompat.getColor(
                                        adapter.scope.fragment.activityOrThrowable,
                                        R.color.colorError
                                    )
                                )
                                containerView.findViewById<TextView>(R.id.txtPositive).text = "驳回"
                            }
                        }
                    }
                }
            }
        }
    }

}
