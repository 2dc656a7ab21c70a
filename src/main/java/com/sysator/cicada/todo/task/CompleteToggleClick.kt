package com.sysator.cicada.todo.task

import android.view.View
import com.branezo.recyclerviewhelper.adapter.AbsAdapterWrapper
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.getWrappedPosition
import com.sysator.cicada.bean.TodoBean
import com.sysator.cicada.utils.ToastUtils

internal class CompleteToggleClick(private val holder: CacheViewHolder, private val owner: TodoItemAdapter) : (View) -> Unit {
    override fun invoke(view: View) {
        // A missing adapter, a failed position mapping or an out-of-range result ends the click
        // silently.
        val position = owner.recyclerView.adapter?.getWrappedPosition(owner, holder.adapterPosition)
                ?.takeIf { it in 0 until owner.itemCount } ?: return
        val bean = owner[position] as TodoBean
        // Calendar entries need no task permission
        if (bean.source != "cal") {
            val id = bean.id
            // An empty map, a missing id or a flag that is not true (including null) all refuse
            // the tap with the same toast.
            if (owner.fragment.map.isNotEmpty() && owner.fragment.map.containsKey(id)) {
                val permission = owner.fragment.map[id]!!
                if (permission.COMPLETE_ACTIVATE_TASK != true) {
                    ToastUtils.showToast("你没有操作权限")
                    return
                }
            } else {
                ToastUtils.showToast("你没有操作权限")
                return
            }
        }
        var clientWrapper = owner.recyclerView.adapter ?: return
        // Unwrap down to the AutoRefreshAdapter holding the items
        while (clientWrapper is AbsAdapterWrapper<*> && clientWrapper !is AutoRefreshAdapter<*, *>) {
            clientWrapper = clientWrapper.wrappedAdapter
        }
        // Throws if the chain ends in an adapter that is not an AutoRefreshAdapter.
        val client = clientWrapper as? AutoRefreshAdapter<*, *> ?: error("there are less than 1 ${AutoRefreshAdapter::class} instance")
        // The new status is the inverse: a completeStatus of 1 sends false, while any other value,
        // null included, sends true.
        owner.recyclerView.adapter?.getWrappedPosition(client, holder.adapterPosition)
                ?.takeIf { it in 0 until client.itemCount }
                ?.let { client[it] as TodoBean? }?.let { todo ->
                    owner.fragment.presenter.onChangeCompleteStatus(
                            todo.id ?: "",
                            todo.source ?: "",
                            todo.completeStatus != 1
                    )
                }
    }
}
