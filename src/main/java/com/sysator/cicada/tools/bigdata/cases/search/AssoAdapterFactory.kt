/*
 * Builds the suggestion adapter for the search screen. Choosing a suggestion empties the list and
 * adds the value as a keyword label through the footer input, while a data observer shows or hides
 * the suggestion list and the filter panel from the item count.
 */
package com.sysator.cicada.tools.bigdata.cases.search

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R

internal class AssoAdapterFactory(private val activity: SearchActivity) : () -> AssoAdapter {
    override fun invoke(): AssoAdapter {
        val adapter = AssoAdapter(activity)
        adapter.callback = { value ->
            adapter.assoResponses.clear()
            adapter.changeDataSet()
            activity.addKeywordLabel(value, activity.footerHolder.itemView as EditText)
        }
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            // Only whole-set changes are handled, so range notifications leave visibility as it
            // is; the filter panel shows only when no suggestions remain and the presenter allows
            // searching on removal.
            override fun onChanged() {
                activity.findViewById<RecyclerView>(R.id.recyclerViewAssWord).visibility =
                    if (adapter.itemCount == 0) View.GONE else View.VISIBLE
                activity.findViewById<View>(R.id.layoutFilter).visibility =
                    if (adapter.itemCount == 0 && activity.presenter.shouldSearchOnConditionRemoved())
                        View.VISIBLE
                    else
                        View.GONE
            }
        })
        return adapter
    }
}
