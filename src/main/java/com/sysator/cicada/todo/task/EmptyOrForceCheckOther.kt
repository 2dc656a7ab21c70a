package com.sysator.cicada.todo.task

import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder

private class EmptyOrForceCheckOther(private val autoRefreshAdapter: AutoRefreshAdapter<*, ListRowContentBinding>?, private val force: Boolean): (CacheViewHolder<ListRowContentBinding>) -> Boolean {
	
	override fun invoke(holder: CacheViewHolder<ListRowContentBinding>): Boolean {
		// The holder is ignored; force is used only when the adapter is null.
		return autoRefreshAdapter?.isEmpty() ?: force
	}
}
