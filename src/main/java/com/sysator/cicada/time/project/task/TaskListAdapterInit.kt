/*
 * Builds the task-row adapter for TaskListActivity and an 8dp row spacing. A tap maps the holder's
 * position through the list's outer adapter to an index in this adapter. It then fills the
 * activity's returnProjectBean with that task, sets it as the result and goes back. Binding shows
 * only the title and hides the count view of the stage-row layout.
 */
package com.sysator.cicada.time.project.task

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.getWrappedPosition
import com.sysator.cicada.R
import com.sysator.cicada.bean.TaskBean
import com.sysator.cicada.singleClick
import androidx.recyclerview.widget.RecyclerView

/**
 * The task rows of [TaskListActivity]; a tap returns "return_project" (project, stage and the
 * task) with "not_relate" false, like the stage step does.
 */
internal fun adapterInit(activity: TaskListActivity): AutoRefreshAdapter<CacheViewHolder, TaskBean> =
    object : AutoRefreshAdapter<CacheViewHolder, TaskBean>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder =
            CacheViewHolder(activity.layoutInflater.inflate(R.layout.item_stage_list, parent, false)).also { holder ->
                holder.itemView.singleClick {
                    // The RecyclerView's adapter may wrap this one; with no adapter set, the tap
                    // is ignored.
                    val outer = activity.findViewById<RecyclerView>(R.id.recyclerView).adapter ?: return@singleClick
                    // The position is translated through the outer adapter and used only if it
                    // falls within this adapter's items, so taps on other rows do nothing.
                    outer.getWrappedPosition(this, holder.adapterPosition).takeIf { it in 0 until itemCount }?.let {
                        // returnProjectBean is changed in place, so its project and stage fields
                        // stay as the activity set them.
                        val bean = activity.returnProjectBean.apply {
                            taskId = get(it).id.toString()
                            // A null title becomes an empty name.
                            taskName = get(it).title ?: ""
                        }
                        activity.setResult(Activity.RESULT_OK, Intent().putExtra("return_project", bean).putExtra("not_relate", false))
                        activity.onBackPressed()
                    }
                }
            }

        override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
            // Views are looked up as nullable, so a layout without them is skipped.
            holder.itemView.findViewById<TextView?>(R.id.tv_stage_name)?.text = get(position).title
            holder.itemView.findViewById<TextView?>(R.id.tv_task_num)?.visibility = View.GONE
        }
    }

/** 8dp under each task row. */
internal class TaskListItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: android.graphics.Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.bottom = com.sysator.cicada.utils.WindowUtils.dip2Px(8f)
    }
}
