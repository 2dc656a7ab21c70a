package com.sysator.cicada.todo.task

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder

/**
 * Predicate that ignores the holder and always answers false.
 */
private object AlwaysFalseCheck : (CacheViewHolder<ListRowContentBinding>) -> Boolean {
	override fun invoke(holder: CacheViewHolder<ListRowContentBinding>): Boolean = false
}
