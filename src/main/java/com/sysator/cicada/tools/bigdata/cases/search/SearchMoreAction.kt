/*
 * Click handler that opens a right-side pop window holding the sort options. It stores the window
 * on the activity, shows it and marks the anchor icon as active. Dismissing the window restores
 * the dropdown icon. The chosen sort option is written back through the presenter.
 */
package com.sysator.cicada.tools.bigdata.cases.search

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.tools.bigdata.ChildCondition
import com.sysator.cicada.tools.bigdata.Quadrant
import com.sysator.cicada.tools.bigdata.TopLevelCondition
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.popupwindow.RightPopWindow

class SearchMoreAction(private val activity: SearchActivity, private val anchor: IconFontTextView) : (View) -> Unit {
    override fun invoke(it: View) {
        val rvConditions = activity.findViewById<RecyclerView>(R.id.recyclerView)
        RightPopWindow(rvConditions, R.layout.layout_pop_case_search).apply {
            this.setOnDismissListener {
                anchor.replaceIcon(4, activity.getString(R.string.icon_title_dropdown))
                anchor.isActivated = false
            }

            val containerView = containerView

            val txtSummaryValue = containerView.findViewById<TextView>(R.id.txtSummaryValue)
            (txtSummaryValue.parent as View).setOnClickListener {}
            activity.morePopWindow = this

            // The codes here must match the labels produced by the when block below. An unknown
            // sort type shows a bare prefix with an empty label.
            val conditions = arrayListOf(
                ChildCondition("1", "综合"),
                ChildCondition("2", "裁判日期"),
                ChildCondition("3", "篇幅")
            )
            val topLevel = TopLevelCondition("sortType", "", "排序方式", false, conditions)
            val txtSortTypeValue = containerView.findViewById<TextView>(R.id.txtSortTypeValue)
            activity.initConditions(this, txtSortTypeValue, Quadrant("", "排序方式：" + when (activity.presenter.getSortType()) {
                "1" -> "综合"
                "2" -> "裁判日期"
                "3" -> "篇幅"
                else -> ""
            }, "", activity.presenter.getSortType()), topLevel
            ) {
                // The chosen option's third value becomes the new sort type.
                activity.presenter.setSortType(it.third)
            }

            this.show {

            }

            // Icon slot 4 is switched here and switched back in the dismiss listener.
            anchor.replaceIcon(4, activity.getString(R.string.icon_title_drag_up))
            anchor.isActivated = true
            activity.presenter.getCondidionsTypeMore()
        }

    }
}
