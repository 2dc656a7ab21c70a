/*
 * Predicate over a cached view holder that rejects every holder.
 */
package com.sysator.cicada.todo.task

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder

internal object AlwaysFalseCheck : (CacheViewHolder) -> Boolean {
	override fun invoke(holder: CacheViewHolder): Boolean = false
}
