package com.sysator.cicada.todo.task

import android.view.View
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.getWrappedPosition
import com.sysator.cicada.bean.TodoBean
import com.sysator.cicada.view.TitleAndMessageDialog

internal class ItemDeleteClick(private val holder: CacheViewHolder, val owner: TodoItemAdapter) : (View) -> Unit {
    override fun invoke(view: View) {
        // An unmapped or out-of-range position ends the click with no dialog.
        owner.recyclerView.adapter?.getWrappedPosition(
                owner.wrapper.client,
                holder.adapterPosition
        )?.takeIf { it in 0 until owner.itemCount }?.let {
            owner[it] as TodoBean?
        }?.let { todo ->
            val label = if (todo.source == "cal") "日程" else "任务"
            // Without a fragment manager no dialog is shown, so nothing can be deleted.
            owner.fragment.fragmentManager?.let {
                TitleAndMessageDialog.newInstance("确认删除$label", "${label}删除后无法恢复，请谨慎操作", "删除$label", "取消")
                        .setOnClickListener(
                                ItemDeleteConfirm(todo, label, this)
                        )
                        .show(it, "delete")
            }
        }
    }
}
