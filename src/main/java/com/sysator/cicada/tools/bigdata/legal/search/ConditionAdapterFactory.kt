/*
 * Creates the condition adapter and hooks up an observer that turns its changes into searches,
 * each passing every item to presenter.onSearch as a Triple of its first, third and forth fields.
 * Range changes always search. Inserts search unless the item at positionStart is a TypeKey
 * condition, and removals search only when the presenter allows it. Inserts and removals also
 * refresh item 0 of the activity's recyclerView.
 */
package com.sysator.cicada.tools.bigdata.legal.search

import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.tools.bigdata.ConditionAdapter
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal class ConditionAdapterFactory(private val activity: SearchActivity) : Lambda<ConditionAdapter?>(0), Function0<ConditionAdapter?> {
    override fun invoke(): ConditionAdapter {
        return ConditionAdapter().apply {
            registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onChanged() {
                    activity.presenter.onSearch(ArrayList(map {
                        Triple(it.first, it.third, it.forth)
                    }))
                }

                override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                    onChanged()
                }

                override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                    // A multi-item insert is judged by its first item only.
                    if (this@apply[positionStart].first != "TypeKey") {
                        onChanged()
                    }
                    activity.findViewById<RecyclerView>(R.id.recyclerView).adapter?.notifyItemChanged(0)
                }

                override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                    if (activity.presenter.shouldSearchOnConditionRemoved()) {
                        onChanged()
                    }
                    activity.findViewById<RecyclerView>(R.id.recyclerView).adapter?.notifyItemChanged(0)
                }
            })
        }
    }
}
