package com.sysator.cicada.todo.task

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.AbsAdapterWrapper
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.getWrappedPosition
import com.sysator.cicada.bean.TodoBean
import com.sysator.cicada.calender.CalendarActivity
import com.sysator.cicada.cooperate.activity.projectdetail.ProjectDetailInterceptor

internal class ItemOpenClick(private val holder: CacheViewHolder, private val owner: TodoItemAdapter) : (View) -> Unit {
    override fun invoke(view: View) {
        // Unwrapping starts at this adapter, whereas CompleteToggleClick starts at the
        // RecyclerView's adapter.
        var clientWrapper: RecyclerView.Adapter<*> = owner
        // Unwrap down to the AutoRefreshAdapter holding the items
        while (clientWrapper is AbsAdapterWrapper<*> && clientWrapper !is AutoRefreshAdapter<*, *>) {
            clientWrapper = clientWrapper.wrappedAdapter
        }
        // Throws if the chain ends in an adapter that is not an AutoRefreshAdapter.
        val client = clientWrapper as? AutoRefreshAdapter<*, *> ?: error("there are less than 1 ${AutoRefreshAdapter::class} instance")
        owner.recyclerView.adapter?.getWrappedPosition(
                client,
                holder.adapterPosition
        )?.takeIf { it in 0 until client.itemCount }?.let {
            client[it] as TodoBean?
        }?.let {
            // A source of "cal" opens the calendar detail; any other source, including null, opens
            // the task detail with its case and stage ids.
            if (it.source == "cal") {
                owner.fragment.startActivityWithTransition(
                        CalendarActivity.openTaskDetail(owner.fragment.activityOrThrowable, it.id)
                        , 1
                )
            } else {
                ProjectDetailInterceptor.goTaskDetailActivity(
                        owner.fragment.activityOrThrowable,
                        it.caseId,
                        it.stageId,
                        it.id,
                        true,
                        1
                )
            }
        }
    }
}
