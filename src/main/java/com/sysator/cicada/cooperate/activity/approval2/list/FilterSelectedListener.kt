/*
 * Applies a filter chosen in the pop-up: pull-to-load is turned back on, then the presenter gets
 * the filters.
 */
package com.sysator.cicada.cooperate.activity.approval2.list

import com.sysator.cicada.R
import com.sysator.cicada.bean.FilterItem
import com.sysator.cicada.lawcase.filter.FilterPopWindow
import com.sysator.cicada.view.refresh.RefreshLayout

class FilterSelectedListener(private val fragment: HomeApprovalListFragmentV2) :
    FilterPopWindow.OnFilterSelectedListener {
    override fun onFilterSelected(filter: Array<FilterItem>) {
        fragment.requireView().findViewById<RefreshLayout>(R.id.refreshLayout).setPullLoadEnable(true)
        // The presenter gets element 1 first and element 0 second, so the array needs at least two
        // items.
        fragment.presenter.onFilterChanged(filter[1], filter[0])
    }
}
