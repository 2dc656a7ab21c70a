/*
 * Opens a second-level picker for the issue-year condition over the activity's recycler view,
 * preselecting the id held in the given year quadrant's fourth slot. Picking an option drops any
 * conditionAdapter entry sharing its key, adds a fresh labeled Quadrant carrying the chosen id,
 * and dismisses the right-side window.
 */
package com.sysator.cicada.tools.bigdata.legal.search

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.tools.bigdata.Quadrant
import com.sysator.cicada.tools.bigdata.TopLevelCondition
import com.sysator.cicada.tools.bigdata.more.SecondPopWindow
import com.sysator.cicada.view.popupwindow.RightPopWindow

class IssueYearClick(
    private val window: RightPopWindow,
    private val issueYear: TopLevelCondition?,
    private val year: Quadrant<String, String, String, String>?,
    private val more: InitMoreClickListener
) : (View) -> Unit {

    override fun invoke(p1: View) {
        val data = issueYear ?: return
        SecondPopWindow(
            more.activity.findViewById<RecyclerView>(R.id.recyclerView),
            data,
            year?.forth ?: "",
            ArrayList(more.activity.conditionAdapter.map {
                Triple(it.first, it.third, it.forth)
            })
        ) {
            more.activity.conditionAdapter.find { quadrant -> quadrant.first == it.first }
                ?.let(more.activity.conditionAdapter::remove)
            more.activity.conditionAdapter.add(
                Quadrant(
                    it.first, "颁布年限：${it.second}", "", it.third
                )
            )
            window.dismiss()
        }.show { }
    }

}
