package com.sysator.cicada.cooperate.activity.approval2.list

import com.sysator.cicada.R
import com.sysator.cicada.lawcase.filter.FilterPopWindow

/** The filter popup over the list; a selection goes to the presenter through FilterSelectedListener. */
class FilterPopWindowInit(private val fragment: HomeApprovalListFragmentV2) : () -> FilterPopWindow {
    override fun invoke(): FilterPopWindow =
        FilterPopWindow.newInstance(fragment.requireView().findViewById(R.id.recyclerView))
            .apply { setFilterSelectedListener(FilterSelectedListener(fragment)) }
}
