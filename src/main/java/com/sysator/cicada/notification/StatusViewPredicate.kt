/*
 * Reports whether the adapter is empty, and when no adapter was given it returns the fixed force
 * value instead, so a null adapter with force true yields true.
 */
package com.sysator.cicada.notification

import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder

internal class StatusViewPredicate(
        private val autoRefreshAdapter: AutoRefreshAdapter<*, *>?,
        private val force: Boolean
) : Function1<CacheViewHolder, Boolean> {

    override fun invoke(it: CacheViewHolder): Boolean {
        return autoRefreshAdapter?.isEmpty() ?: force
    }
}
