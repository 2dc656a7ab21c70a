/*
 * Handles the reject button on an approval row. It resolves the row's bean through the same
 * wrapped-position lookup as the other row actions. When a bean is found, it shows the shared edit
 * dialog retitled for rejection, with RejectDialogConfirm as its confirm callback.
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
import com.sysator.cicada.tools.approval.content.showEditDialog

internal class RejectApprovalAction(private val holder: CacheViewHolder, val adapter: ApprovalListAdapter) : (View) -> Unit {
    override fun invoke(v: View) {
        val recyclerView = adapter.owner.fragment.view!!.findViewById<RecyclerView>(R.id.recyclerView)

        // Null and out-of-range positions stop here, so the tap has no effect.
        val position = holder.adapterPosition.let { recyclerView.adapter?.getWrappedPosition(adapter.owner.fragment.adapter, it) }?.takeIf { it in 0 until adapter.itemCount }
        position?.let { adapter.get(it) }?.also { bean ->
            val onConfirm = RejectDialogConfirm(bean, this)
            // Unlike the pass path, there is no type check: every resolved bean gets this dialog.
            // The name row and auto-number list are hidden, and the positive button uses the error
            // colour.
            adapter.owner.fragment.activityOrThrowable.showEditDialog { dialogHolder, dialog -> onConfirm(dialogHolder, dialog) }.apply {
                containerView.findViewById<TextView>(R.id.txtTitle).text = "驳回审批"
                containerView.findViewById<LinearLayout>(R.id.llName).visibility = View.GONE
                containerView.findViewById<RecyclerView>(R.id.rvAutoNumber).visibility = View.GONE
                containerView.findViewById<Space>(R.id.space).visibility = View.VISIBLE
                containerView.findViewById<TextView>(R.id.txtPositive).setTextColor(ContextCompat.getColor(adapter.owner.fragment.activityOrThrowable, R.color.colorError))
                containerView.findViewById<TextView>(R.id.txtPositive).text = "驳回"
            }
        }
    }

}
