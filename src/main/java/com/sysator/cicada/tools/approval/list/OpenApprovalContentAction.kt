/*
 * Opens the detail screen for a tapped approval row. The click's adapter position is mapped
 * through the RecyclerView's outer adapter to a position in the fragment's adapter. That position
 * is range-checked before use. Only then is the bean fetched, and its id, source type and,
 * conditionally, state go into the launch intent.
 */
package com.sysator.cicada.tools.approval.list

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.getWrappedPosition
import com.sysator.cicada.R
import com.sysator.cicada.tools.approval.content.ApprovalContentActivity

internal class OpenApprovalContentAction(private val holder: CacheViewHolder, private val adapter: ApprovalListAdapter) : (View) -> Unit {
    override fun invoke(v: View) {
        val recyclerView = adapter.owner.fragment.view!!.findViewById<RecyclerView>(R.id.recyclerView)
        // Positions outside 0 until itemCount become null. For example, 5 with itemCount 5 is
        // rejected, so the tap does nothing.
        val position = holder.adapterPosition.let { recyclerView.adapter?.getWrappedPosition(adapter.owner.fragment.adapter, it) }?.takeIf { it in 0 until adapter.itemCount }
        position?.let { adapter.get(it) }?.also { bean ->
            adapter.owner.fragment.startActivityWithTransition(
                ApprovalContentActivity.getIntent(
                    adapter.owner.fragment.activityOrThrowable,
                    bean.id,
                    bean.sourceType,
                    if (adapter.owner.fragment.sourceType == 1) bean.state else 0
                ), 1
            )
        }
    }

}
