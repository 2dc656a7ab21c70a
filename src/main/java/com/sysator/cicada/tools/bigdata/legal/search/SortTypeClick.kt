/*
 * Builds a fixed two-option sort condition locally and shows it in a second-level picker over the
 * recycler view. The presenter's sort key is mapped to option id "1" or "2" for preselection. The
 * picked id is mapped back to a sort key and passed to onSortTypeChanged. conditionAdapter is only
 * read here, never changed.
 */
package com.sysator.cicada.tools.bigdata.legal.search

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.tools.bigdata.ChildCondition
import com.sysator.cicada.tools.bigdata.TopLevelCondition
import com.sysator.cicada.tools.bigdata.more.SecondPopWindow
import com.sysator.cicada.view.popupwindow.RightPopWindow

class SortTypeClick(
    private val window: RightPopWindow,
    private val more: InitMoreClickListener
) : (View) -> Unit {

    override fun invoke(p1: View) {
        val sortType = TopLevelCondition(
            "sortType", "", "搜索范围", true,
            arrayListOf(
                ChildCondition("1", "发布日期", 0, false, arrayListOf()),
                ChildCondition("2", "相关性", 0, false, arrayListOf())
            )
        )
        SecondPopWindow(
            more.activity.findViewById<RecyclerView>(R.id.recyclerView),
            sortType,
            when (more.activity.presenter.getSortType()) {
                "publish_date_sort" -> "1"
                else -> "2"
            },
            ArrayList(more.activity.conditionAdapter.map {
                Triple(it.first, it.third, it.forth)
            })
        ) {
            more.activity.presenter.onSortTypeChanged(
                when (it.third) {
                    "1" -> "publish_date_sort"
                    else -> "relation_sort"
                }
            )
            window.dismiss()
        }.show { }
    }

}
