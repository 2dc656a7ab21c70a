/*
 * Builds the status views for the task list screen as a callable that returns a StatusWrapper
 * bound to the activity's adapter. It registers an empty-data view under -2, a network-error view
 * with a retry button under -5 and a blank Space placeholder under -3, then starts in -3. The
 * retry button asks the activity's presenter to reload the task list.
 */
package com.sysator.cicada.time.project.task

import android.widget.Button
import android.widget.Space
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.singleClick
import com.sysator.cicada.view.iconfont.IconFontTextView

class TaskListActivityStatusWrapper(private val activity: TaskListActivity) :
    () -> StatusWrapper<CacheViewHolder> {
    override fun invoke(): StatusWrapper<CacheViewHolder> {
        // Each invoke() builds a fresh wrapper, so a second call gives a second set of status
        // views.
        val mStatusWrapper = StatusWrapper<CacheViewHolder>()
        mStatusWrapper.apply {
            setClient(activity.adapter)

            // Both holders are built against the activity's recyclerView, so the activity's layout
            // must already be set when invoke() runs.
            GlobeStatusViewHolder.globalEmptyHolder(activity.findViewById<RecyclerView>(R.id.recyclerView)).apply {
                containerView.findViewById<IconFontTextView>(R.id.iftEmpty).setIcon(
                    0,
                    70,
                    activity.getString(R.string.icon_no_data)
                )

                containerView.findViewById<TextView>(R.id.txtEmptyMessage).text = "暂无任务数据"

                addStatusView(-2, this)
            }


            GlobeStatusViewHolder.globalSingleActionHolder2(activity.findViewById<RecyclerView>(R.id.recyclerView)).apply {
                containerView.findViewById<IconFontTextView>(R.id.iftStatus).setIcon(
                    0,
                    70,
                    activity.getString(R.string.icon_network_error)
                )

                containerView.findViewById<TextView>(R.id.txtActionMessage).text =
                    activity.getString(R.string.network_error)

                containerView.findViewById<Button>(R.id.txtAction).apply {
                    text = activity.getString(R.string.retry_loading)
                }.singleClick {
                    activity.presenter.getTaskList()
                }

                addStatusView(-5, this)
            }

            // Placeholder shown while loading
            addStatusView(-3, CacheViewHolder(Space(activity)))

            // The wrapper starts in the blank placeholder status -3 until something else sets
            // another status.
            setCurrentStatus(-3)
        }
        return mStatusWrapper
    }
}
