/*
 * Runnable that removes one task row from the adapter, then walks the RecyclerView's adapter
 * wrappers to the StatusWrapper and sets status -4 under a condition that holds when the adapter
 * is empty.
 */
package com.sysator.cicada.todo.task

import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.AbsAdapterWrapper
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.R
import com.sysator.cicada.bean.TodoBean

internal class TaskCompleteStatusRunnable(
	private val position: Int,
	private val autoRefreshAdapter: AutoRefreshAdapter<*, TodoBean>,
	private val fragment: TaskModeFragment,
	private val id: String
) :
	Runnable {
	
	override fun run() {
		
		// Removal comes first so the emptiness check below sees the updated item count.
		autoRefreshAdapter.removeAt(position)
		
		val view: RecyclerView = fragment.requireView().findViewById(R.id.recyclerView)
		
		// With no adapter attached, only the removal takes effect.
		var adapter = view.adapter ?: return
		
		// unwrap adapter wrappers until the StatusWrapper is reached
		while (adapter is AbsAdapterWrapper<*> && adapter !is StatusWrapper<*>) {
			adapter = adapter.wrappedAdapter
		}
		
		val statusWrapper = if (adapter is StatusWrapper<*>) adapter else null
		
		// Throws IllegalStateException if the wrapper chain holds no StatusWrapper.
		checkNotNull(statusWrapper) { "there are less than 1 ${StatusWrapper::class} instance" }.setCurrentStatusIf(
			-4
		) { autoRefreshAdapter.isEmpty() }
	}
}
