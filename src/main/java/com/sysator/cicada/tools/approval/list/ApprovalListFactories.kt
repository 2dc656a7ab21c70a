/*
 * Extension builders for the parts of ApprovalListFragment's list, each reading the fragment's
 * views or fields. The status wrapper sits over headerAndFooterWrapper, so that must exist first.
 * Both the retry button and the filter popup report back through the fragment's presenter.
 */
package com.sysator.cicada.tools.approval.list

import android.text.TextWatcher
import android.widget.Button
import android.widget.Space
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.bean.FilterItem
import com.sysator.cicada.bean.NormalFilter
import com.sysator.cicada.lawcase.filter.FilterPopWindow
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.approval.finance.AutoNumberNameWatcher
import com.sysator.cicada.view.iconfont.IconFontTextView
import kotlinx.android.synthetic.main.fragment_approval_list.*

// Parts of ApprovalListFragment, built lazily once its view exists.

internal fun ApprovalListFragment.createAdapter() = ApprovalListAdapter(ApprovalListAdapter.Owner(this))

internal fun ApprovalListFragment.createItemDecoration() = DividerItemDecoration(activityOrThrowable, DividerItemDecoration.VERTICAL)

internal fun ApprovalListFragment.createNameWatcher(holder: CacheViewHolder): TextWatcher = AutoNumberNameWatcher(holder)

/** Status pages: -3 blank while loading, -2 empty, -5 network error with retry. */
internal fun ApprovalListFragment.createStatusWrapper() = StatusWrapper<CacheViewHolder>().apply {
    // This is read when the builder runs, so headerAndFooterWrapper must already be set.
    client = headerAndFooterWrapper
    addStatusView(-3, CacheViewHolder(Space(activityOrThrowable)))
    // The empty page -2 gets the no-result icon and its own message.
    addStatusView(-2, GlobeStatusViewHolder.globalEmptyHolder(recyclerView).apply {
        containerView.findViewById<IconFontTextView>(R.id.iftEmpty).setIcon(0, 70, R.string.icon_no_search_result)
        containerView.findViewById<TextView>(R.id.txtEmptyMessage).text = "暂无审批"
    })
    addStatusView(-5, GlobeStatusViewHolder.globalSingleActionHolder2(recyclerView).apply {
        containerView.findViewById<IconFontTextView>(R.id.iftStatus).setIcon(0, 70, getString(R.string.icon_network_error))
        containerView.findViewById<TextView>(R.id.txtActionMessage).text = getString(R.string.network_error)
        containerView.findViewById<Button>(R.id.txtAction).apply {
            text = getString(R.string.retry_loading)
            // Retry switches to the blank page -3 before refreshing, so the error page does not
            // stay up while loading.
            singleClick {
                currentStatus = -3
                presenter.onRefresh()
            }
        }
    })
    // The list starts on the blank page -3, not on the list or the empty page.
    currentStatus = -3
}

/** Filters are state then type, as set by showApprovalFilters; onFilterChanged takes type first. */
internal fun ApprovalListFragment.createFilterPopWindow() = FilterPopWindow.newInstance(recyclerView).apply {
    setFilterSelectedListener(object : FilterPopWindow.OnFilterSelectedListener {
        override fun onFilterSelected(filter: Array<FilterItem>) {
            // The indices are swapped: filter[0] is state and filter[1] is type. A null slot
            // becomes NormalFilter("0", ""); for example, with no state picked, that default goes
            // in as the second argument.
            presenter.onFilterChanged(filter[1] ?: NormalFilter("0", ""), filter[0] ?: NormalFilter("0", ""))
        }
    })
}
