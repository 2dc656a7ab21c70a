/*
 * Predicate that ignores the holder and reports whether the supplied adapter has no items.
 */
package com.sysator.cicada.todo.task

import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder

internal class EmptyStatusCheck(private val autoRefreshAdapter: AutoRefreshAdapter<*, *>?, private val force: Boolean): (CacheViewHolder) -> Boolean {
	
	override fun invoke(holder: CacheViewHolder): Boolean {
		// Without an adapter, the force flag decides.
		return autoRefreshAdapter?.isEmpty() ?: force
	}
}
