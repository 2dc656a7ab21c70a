/*
 * Builds the StatusWrapper that swaps ApprovalListFragmentV2's list for a status view. It wraps
 * the fragment's header and footer wrapper and registers three views by code: -5 network error
 * with a retry button, -3 blank, -2 empty. The fragment's view must exist when this runs, because
 * the recycler view is looked up from it to inflate the shared status holders.
 */
package com.sysator.cicada.cooperate.activity.approval2.list

import android.widget.Button
import android.widget.Space
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.singleClick
import com.sysator.cicada.view.iconfont.IconFontTextView

/** Status views of ApprovalListFragmentV2 over its header wrapper: -5 network error, -3 blank, -2 empty. */
internal class ApprovalStatusWrapperFactory(private val fragment: ApprovalListFragmentV2) : () -> StatusWrapper<CacheViewHolder> {
    override fun invoke(): StatusWrapper<CacheViewHolder> = StatusWrapper<CacheViewHolder>().apply {
        // The status views stand in for this adapter, so the header and footer wrapper must be
        // built before the factory runs.
        client = fragment.headerAndFooterWrapper
        val recyclerView = fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        addStatusView(-5, GlobeStatusViewHolder.globalSingleActionHolder2(recyclerView).apply {
            containerView.findViewById<IconFontTextView>(R.id.iftStatus).setIcon(0, 70, fragment.getString(R.string.icon_network_error))
            containerView.findViewById<TextView>(R.id.txtActionMessage).text = fragment.getString(R.string.network_error)
            containerView.findViewById<Button>(R.id.txtAction).apply {
                text = fragment.getString(R.string.retry_loading)
                singleClick {
                    // Retry first asks for the blank status, so the error view clears, then
                    // subscribes the list presenter again to reload.
                    fragment.showStatusIf(-3, false)
                    fragment.listPresenter.subscribe()
                }
            }
        })
        // An empty Space serves as the blank view, so status -3 shows nothing at all.
        addStatusView(-3, CacheViewHolder(Space(fragment.activityOrThrowable)))
        addStatusView(-2, GlobeStatusViewHolder.globalEmptyHolder(recyclerView).apply {
            containerView.findViewById<IconFontTextView>(R.id.iftEmpty).setIcon(0, 70, R.string.icon_no_search_result)
            containerView.findViewById<TextView>(R.id.txtEmptyMessage).text = "暂无审批"
        })
        // Starts blank, so nothing shows until a load result picks a status.
        currentStatus = -3
    }
}
