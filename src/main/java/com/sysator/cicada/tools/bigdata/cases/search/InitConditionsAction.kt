/*
 * Click handler that opens a secondary filter popup for one top-level condition, seeded with the
 * current conditions as Triples and the given condition's forth value. When the popup reports a
 * choice, it either replaces the condition of the same type in the condition adapter or passes the
 * choice to the callback, then dismisses popWindow.
 */
package com.sysator.cicada.tools.bigdata.cases.search

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.tools.bigdata.Quadrant
import com.sysator.cicada.tools.bigdata.TopLevelCondition
import com.sysator.cicada.tools.bigdata.more.SecondPopWindow
import com.sysator.cicada.view.popupwindow.RightPopWindow

internal class InitConditionsAction(
    private val activity: SearchActivity,
    private val topLevelCondition: TopLevelCondition,
    private val condition: Quadrant<String, String, String, String>?,
    private val callback: ((Triple<String, String, String>) -> Unit)?,
    private val popWindow: RightPopWindow
) : (View) -> Unit {
    override fun invoke(view: View) {
        val data = ArrayList(activity.conditionAdapter.map { Triple(it.first, it.third, it.forth) })
        SecondPopWindow(
            activity.findViewById<RecyclerView>(R.id.recyclerView),
            topLevelCondition,
            condition?.forth.orEmpty(),
            data,
            1
        ) {
            // Without a callback, the choice becomes a Quadrant whose second field joins the
            // condition name to the choice's label and whose third field is empty. Removing before
            // adding means this path leaves at most one condition per type.
            if (callback == null) {
                // Replace any existing condition of the same type
                activity.conditionAdapter.find { data -> data.first == it.first }
                    ?.also { found -> activity.conditionAdapter.remove(found) }
                activity.conditionAdapter.add(
                    Quadrant(
                        it.first,
                        "${topLevelCondition.name}：${it.second}",
                        "",
                        it.third,
                    )
                )
            } else {
                callback.invoke(it)
            }
            popWindow.dismiss()
        }.show {}
    }
}
