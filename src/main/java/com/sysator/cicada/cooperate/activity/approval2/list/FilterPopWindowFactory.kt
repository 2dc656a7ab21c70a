/*
 * Builds the approval list's filter pop-up on the fragment's RecyclerView; each selection passes
 * the two chosen items to the presenter and then updates the fragment's status.
 */
package com.sysator.cicada.cooperate.activity.approval2.list

import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.bean.FilterItem
import com.sysator.cicada.lawcase.filter.FilterPopWindow

internal class FilterPopWindowFactory(private val fragment: ApprovalListFragmentV2) :
    () -> FilterPopWindow {


    override fun invoke(): FilterPopWindow {

        // view!! throws if the fragment has no view yet, so invoke must only run once the
        // fragment's view exists.
        val recyclerView: RecyclerView = fragment.view!!.findViewById(R.id.recyclerView)

        val filterPopWindow = FilterPopWindow.newInstance(recyclerView)
        filterPopWindow.setFilterSelectedListener(object : FilterPopWindow.OnFilterSelectedListener {

            override fun onFilterSelected(filter: Array<FilterItem>) {

                // The window gives state then type; the presenter keeps both and reloads.
                fragment.presenter.onFilterChanged(filter[1], filter[0])

                fragment.showStatusIf(-3, false)
            }
        })

        return filterPopWindow
    }
}
