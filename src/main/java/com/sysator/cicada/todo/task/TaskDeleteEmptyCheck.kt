/*
 * Holder-independent predicate that is true exactly when the given adapter holds no items.
 */
package com.sysator.cicada.todo.task

import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder

internal class TaskDeleteEmptyCheck(private val autoRefreshAdapter: AutoRefreshAdapter<*, *>) :
	(CacheViewHolder) -> Boolean {
	override fun invoke(holder: CacheViewHolder): Boolean = autoRefreshAdapter.isEmpty()
}
