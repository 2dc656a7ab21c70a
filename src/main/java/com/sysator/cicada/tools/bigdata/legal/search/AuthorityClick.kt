/*
 * Opens a second-level picker over the activity's recycler view for the authority condition,
 * passing the current selected id and every active condition as (first, third, forth) triples.
 * Picking an option removes any conditionAdapter entry with the same key, adds a fresh labeled
 * Quadrant, then dismisses the right-side window.
 */
package com.sysator.cicada.tools.bigdata.legal.search

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.tools.bigdata.Quadrant
import com.sysator.cicada.tools.bigdata.TopLevelCondition
import com.sysator.cicada.tools.bigdata.more.SecondPopWindow
import com.sysator.cicada.view.popupwindow.RightPopWindow

class AuthorityClick(
    private val window: RightPopWindow,
    private val authority: TopLevelCondition?,
    private val selectedId: String,
    private val more: InitMoreClickListener
) : (View) -> Unit {

    override fun invoke(p1: View) {
        // A null authority condition makes the click a no-op.
        val data = authority ?: return
        SecondPopWindow(
            more.activity.findViewById<RecyclerView>(R.id.recyclerView),
            data,
            selectedId,
            ArrayList(more.activity.conditionAdapter.map {
                Triple(it.first, it.third, it.forth)
            })
        ) {
            more.activity.conditionAdapter.find { quadrant -> quadrant.first == it.first }
                ?.let(more.activity.conditionAdapter::remove)
            // The label is the prefix plus the option name (it.second), the third slot stays
            // empty, and the fourth holds the chosen id.
            more.activity.conditionAdapter.add(
                Quadrant(
                    it.first, "发布机关：${it.second}", "", it.third
                )
            )
            window.dismiss()
        }.show { }
    }

}
