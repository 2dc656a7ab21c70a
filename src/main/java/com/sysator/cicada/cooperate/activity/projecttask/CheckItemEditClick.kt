/*
 * Click handler that opens the activity's add/edit check item dialog for the row's current item,
 * passing true as the dialog's second argument.
 */
package com.sysator.cicada.cooperate.activity.projecttask

import android.view.View

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.cooperate.entity.TaskCheckItem

private class CheckItemEditClick(
    private val holder: CacheViewHolder,
    private val adapter: ProjectTaskDetailActivity.CheckItemAdapter,
    private val checkItem: TaskCheckItem
) : Function1<View, Unit> {
    override fun invoke(it: View) {
        // The item is taken from the adapter at the holder's position at click time.
        adapter.activity.showAddEditCheckItemDialog(adapter.get(holder.adapterPosition) as TaskCheckItem, true)
    }
}
