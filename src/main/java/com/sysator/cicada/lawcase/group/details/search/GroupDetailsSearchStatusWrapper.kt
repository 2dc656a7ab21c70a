/*
 * Supplies the status wrapper for the project search list: it wraps the activity's adapter,
 * registers one view per negative status code, and starts in the blank -3 state. The retry
 * button's handler reads the activity's presenter and current search parameters. Each invoke
 * builds a new wrapper.
 */
package com.sysator.cicada.lawcase.group.details.search

import android.view.View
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

internal class GroupDetailsSearchStatusWrapper(private val activity: GroupDetailsSearchActivity) : () -> StatusWrapper<CacheViewHolder> {
    override fun invoke() = StatusWrapper<CacheViewHolder>().apply {
        // The activity's adapter is read when invoke runs, so it must already be assigned by then.
        setClient(activity.adapter)
        // -5: network error view with a retry action
        addStatusView(-5, GlobeStatusViewHolder.globalSingleActionHolder2(activity.findViewById<RecyclerView>(R.id.rv_context)).apply {
            with(containerView) {
                findViewById<IconFontTextView>(R.id.iftStatus).setIcon(0, 70, activity.getString(R.string.icon_network_error))
                findViewById<TextView>(R.id.txtActionMessage).text = activity.getString(R.string.network_error)
                findViewById<Button>(R.id.txtAction).text = activity.getString(R.string.retry_loading)
                // Retry switches to the blank -3 view first, then repeats the search with the
                // keyword, page and project ids the activity holds at click time.
                findViewById<Button>(R.id.txtAction).singleClick {
                    activity.showStatus(-3, false)
                    activity.presenter.requestSearchProject(activity.keyword, activity.currentPage, activity.projectIds)
                }
            }
        })
        // -2: empty search result view
        addStatusView(-2, GlobeStatusViewHolder.globalEmptyHolder(activity.findViewById<RecyclerView>(R.id.rv_context)).apply {
            with(containerView) {
                findViewById<IconFontTextView>(R.id.iftEmpty).setIcon(0, 70, activity.getString(R.string.icon_no_project))
                findViewById<TextView>(R.id.txtEmptyMessage).text = "没有搜索到相关项目~"
                findViewById<TextView>(R.id.txtEmptyMessage2).visibility = View.VISIBLE
                findViewById<TextView>(R.id.txtEmptyMessage2).text = "请输入正确的项目名称或前往\n”项目>新建”后再进行操作"
            }
        })
        // -3: blank placeholder shown while loading
        addStatusView(-3, CacheViewHolder(Space(activity)))
        // Set last, after all views are registered, so the list opens on the blank placeholder
        // until another status is chosen.
        currentStatus = -3
    }
}
