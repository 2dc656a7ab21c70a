/*
 * Predicate over a view holder that ignores the holder and reports only whether the wrapped
 * adapter currently has no items.
 */
package com.sysator.cicada.notification

import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder

internal class AdapterEmptyPredicate(
        private val adapter: AutoRefreshAdapter<*, *>
) : Function1<CacheViewHolder, Boolean> {

    override fun invoke(it: CacheViewHolder): Boolean {
        return adapter.isEmpty()
    }
}
