/*
 * Handles the pass button on an approval row. The row's bean is resolved through the same
 * wrapped-position lookup as the open action. Then one of two paths runs. A bean of one particular
 * type that is also last asks the presenter for an auto-number list. Every other bean gets the
 * shared edit dialog, whose confirm callback, PassDialogConfirm, reads the inputs and submits the
 * change.
 */
package com.sysator.cicada.tools.approval.list

import android.view.View
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.getWrappedPosition
import com.sysator.cicada.R
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.tools.approval.content.showEditDialog

internal class PassApprovalAction(private val holder: CacheViewHolder, val adapter: ApprovalListAdapter) : (View) -> Unit {
    override fun invoke(v: View) {
        // The !! throws if the fragment's view is null.
        val recyclerView = adapter.owner.fragment.view!!.findViewById<RecyclerView>(R.id.recyclerView)

        // A null or out-of-range position leaves position null, and nothing further happens.
        val position = holder.adapterPosition.let { recyclerView.adapter?.getWrappedPosition(adapter.owner.fragment.adapter, it) }?.takeIf { it in 0 until adapter.itemCount }
        position?.let { adapter.get(it) }?.also { bean ->
            if (bean.typeName == "立项审批" && bean.isLast) {
                adapter.owner.fragment.presenter.getAutoNumberList(bean.id, bean.projectScope ?: "", SessionProvider.get().lawFirmId)
            } else {
                val onConfirm = PassDialogConfirm(bean, this)
                // The shared edit dialog is reconfigured for passing: the name row and auto-number
                // list are hidden, the spacer is shown, and the positive button uses the accent
                // colour.
                adapter.owner.fragment.activityOrThrowable.showEditDialog { dialogHolder, dialog -> onConfirm(dialogHolder, dialog) }.apply {
                    containerView.findViewById<TextView>(R.id.txtTitle).text = "通过审批"
                    containerView.findViewById<LinearLayout>(R.id.llName).visibility = View.GONE
                    containerView.findViewById<RecyclerView>(R.id.rvAutoNumber).visibility = View.GONE
                    containerView.findViewById<Space>(R.id.space).visibility = View.VISIBLE
                    containerView.findViewById<TextView>(R.id.txtPositive).setTextColor(ContextCompat.getColor(adapter.owner.fragment.activityOrThrowable, R.color.colorAccent))
                    containerView.findViewById<TextView>(R.id.txtPositive).text = "通过"
                }
            }

        }
    }

}
