package com.sysator.cicada.todo.task

import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder

private class TaskDeleteEmptyCheck(private val autoRefreshAdapter: AutoRefreshAdapter<*, ListRowContentBinding>) :
	(CacheViewHolder<ListRowContentBinding>) -> Boolean {
	/**
	 * The holder is ignored; the result depends only on the adapter being empty.
	 */
	override fun invoke(holder: CacheViewHolder<ListRowContentBinding>): Boolean = autoRefreshAdapter.isEmpty()
}
