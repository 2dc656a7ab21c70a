package com.sysator.cicada.cooperate.activity.approval2.list

import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.lawcase.filter.Filter
import com.sysator.cicada.lawcase.filter.FilterPopWindow
import com.sysator.cicada.lawcase.filter.FilterType

/**
 * Builds the filter popup over the fragment's recyclerView. The fragment's view must already exist
 * when this is invoked, or the !! throws.
 */
internal class FilterPopWindowFactory(private val fragment: HomeApprovalListFragmentV2) :
    () -> FilterPopWindow {


    override fun invoke(): FilterPopWindow {

        val recyclerView: RecyclerView = fragment.view!!.findViewById(R.id.recyclerView)

        val filterPopWindow = FilterPopWindow.newInstance(recyclerView)
        filterPopWindow.setFilterSelectedListener(object : FilterPopWindow.OnFilterSelectedListener {

            override fun onFilterSelected(filterType: FilterType, index: Int, filter: Filter) {

                // Only TYPE changes fragment state. Any other filter type still falls through to
                // the reload below.
                when (filterType) {
                    FilterType.TYPE -> {
                        fragment.approvalType = filter
                    }

                }

                fragment.presenter.subscribe()
                // -3 is the key of the blank Space status registered in StatusWrapperFactory.
                fragment.showStatusIf(-3, false)
            }
        })

        return filterPopWindow
    }
}
