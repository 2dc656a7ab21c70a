/*
 * Same rule as StatusViewPredicate: the adapter's emptiness decides when an adapter exists,
 * otherwise the force flag is returned unchanged.
 */
package com.sysator.cicada.notification

import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder

internal class StatusViewPredicateAlt(
        private val autoRefreshAdapter: AutoRefreshAdapter<*, *>?,
        private val force: Boolean
) : Function1<CacheViewHolder, Boolean> {

    override fun invoke(it: CacheViewHolder): Boolean {
        return autoRefreshAdapter?.isEmpty() ?: force
    }
}
