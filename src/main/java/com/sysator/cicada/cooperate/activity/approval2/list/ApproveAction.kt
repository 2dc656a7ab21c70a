/*
 * Handles the approve button of an approval list row: it finds the record the tapped holder shows,
 * collects a reason, and asks the fragment's presenter to change that record's state with code 2.
 * Project-creation records use FinanceRejectDialog, or go straight to loading project type info
 * when the record is at its last stage. Every other type uses the shared edit dialog, restyled as
 * an approve form. The presenter, the child fragment manager and the host activity are all reached
 * through adapter.scope.fragment, and requireView means the fragment must have a view when the
 * click arrives.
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
 * 通过审批
 */
internal class ApproveAction(
    private val itemHolder: CacheViewHolder,
    private val adapter: ApprovalListAdapter
) : (View) -> Unit {
    override fun invoke(p1: View) {
        // The holder's adapterPosition is mapped through the fragment's wrapper adapter to an
        // index in this list adapter. If the result is null or outside 0 until itemCount, the
        // click does nothing, and a null item at that index does the same.
        adapter.scope.fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter?.getWrappedPosition(
            wrapperAdapter = adapter.scope.fragment.adapter,
            adapterPosition = itemHolder.adapterPosition
        )?.takeIf { it in (0..<adapter.itemCount) }?.let { position ->
            (adapter[position] as ApprovalRecordV2?)?.let { itemData ->
                when (itemData.approvalType) {
                    ApprovalType.CREATE_PROJECT.type -> {
                        // 是否是最后一个审批
                        if (itemData.isCurrentLastStage()) {
                            // At the last stage no reason is asked for here; the presenter gets
                            // the project id parsed from the record's callback, together with the
                            // record itself.
                            adapter.scope.fragment.presenter.loadProjectTypeInfo(
                                projectId = itemData.parseProjectIdFromCallBack(),
                                approvalRecord = itemData
                            )
                        } else {
                            // 创建项目审批只需填写原因
                            FinanceRejectDialog.newInstance("通过审批").also {
                                // A null record id is sent as an empty string in this branch,
                                // while the edit-dialog branch sends nothing when the id is null.
                                it.callback = { reason ->
                                    adapter.scope.fragment.presenter
                                        .onChangeApprovalState(itemData.id ?: "", 2, reason)
                                }
                            }.show(
                                adapter.scope.fragment.childFragmentManager,
                                ApprovalDetailV2Activity::class.java.simpleName
                            )
                        }
                    }

                    else -> {
                        adapter.scope.fragment.activityOrThrowable.let {
                            it.showEditDialog { holder, dialog ->
                                holder.containerView.findViewById<EditText>(R.id.editName)
                                    .text.toString().trim()
                                // The dialog closes before the remark is read, and it closes
                                // whether or not the record has an id, so with a null id it closes
                                // without a presenter call.
                                dialog.dismiss()
                                holder.containerView.findViewById<EditText>(R.id.editRemark)
                                    .text.toString().trim().let { remark ->
                                        itemData.id?.let { id ->
                                            adapter.scope.fragment.presenter.onChangeApprovalState(
                                                id,
                                                2,
                                                remark
                                            )
                                        }
                                    }
                            }.apply {
                                // The edit dialog is shared with other forms, so this block turns
                                // it into an approve form: it hides the name row and the
                                // auto-number list, shows the spacer, and relabels the positive
                                // button with the accent color.
                                containerView.findViewById<TextView>(R.id.txtTitle).text = "通过审批"
                                containerView.findViewById<LinearLayout>(R.id.llName).visibility = View.GONE
                                containerView.findViewById<RecyclerView>(R.id.rvAutoNumber).visibility = View.GONE
                                containerView.findViewById<Space>(R.id.space).visibility = View.VISIBLE
                                containerView.findViewById<TextView>(R.id.txtPositive).setTextColor(
                                    ContextCompat.getColor(
                                        adapter.scope.fragment.activityOrThrowable,
                                        R.color.colorAccent
                                    )
                                )
                                containerView.findViewById<TextView>(R.id.txtPositive).text = "通过"
                            }
                        }
                    }
                }
            }
        }
    }

}
