/*
 * Click handler that asks the presenter to flip a check item's status between done and not done.
 */
package com.sysator.cicada.cooperate.activity.projecttask

import android.view.View

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.cooperate.entity.TaskCheckItem

private class CheckItemStatusToggle(
    private val holder: CacheViewHolder,
    private val adapter: ProjectTaskDetailActivity.CheckItemAdapter,
    private val checkItem: TaskCheckItem
) : Function1<View, Unit> {
    override fun invoke(it: View) {
        val checkItem = adapter.get(holder.adapterPosition)
        // A status of 1 is sent as 0, and any other value is sent as 1. For example, 0 becomes 1
        // and 2 also becomes 1.
        adapter.activity.presenter.updateCheckItemStatus(checkItem.checkId, adapter.activity.projectId, if (checkItem.checkStatus == 1) 0 else 1)
    }
}
