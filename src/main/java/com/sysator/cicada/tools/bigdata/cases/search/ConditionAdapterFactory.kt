/*
 * Builds the adapter holding the search conditions and turns its change notifications into
 * searches. A search maps every item to a Triple of its first, third and forth fields and passes
 * the list to presenter.onSearch. Insertions and removals also refresh position 0 of the main
 * list.
 */
package com.sysator.cicada.tools.bigdata.cases.search

import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.tools.bigdata.ConditionAdapter

internal class ConditionAdapterFactory(private val activity: SearchActivity) : () -> ConditionAdapter {
    override fun invoke(): ConditionAdapter {
        val adapter = ConditionAdapter()
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                activity.presenter.onSearch(ArrayList(adapter.map { Triple(it.first, it.third, it.forth) }))
            }

            // Any range change counts as a full change, so each one starts a search.
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) =
                this.onChanged()

            // Only the item at positionStart is checked, so a multi-item insert that begins with a
            // keyword label starts no search even if later items are not labels.
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                // Inserting a keyword label does not trigger a search
                if (adapter[positionStart].first != "TypeKey") {
                    this.onChanged()
                }
                activity
                    .findViewById<RecyclerView>(R.id.recyclerView).adapter?.notifyItemChanged(0)
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                if (activity.presenter.shouldSearchOnConditionRemoved()) {
                    this.onChanged()
                }
                activity
                    .findViewById<RecyclerView>(R.id.recyclerView).adapter?.notifyItemChanged(0)
            }

        })
        return adapter
    }
}
