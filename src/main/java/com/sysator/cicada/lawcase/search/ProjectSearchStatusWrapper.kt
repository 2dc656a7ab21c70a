/*
 * Builds the status wrapper for the project search list. It registers one view for each of three
 * negative status codes: an empty result, loading more, and a network error with a retry button.
 * The class acts as a function, so each call builds a fresh wrapper whose client is whatever
 * adapter the activity holds at that moment.
 */
package com.sysator.cicada.lawcase.search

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

//Status数据适配器
internal class ProjectSearchStatusWrapper(val activity: ProjectSearchActivity) : () -> StatusWrapper<CacheViewHolder> {
    override fun invoke(): StatusWrapper<CacheViewHolder> {
        val statusWrapper = StatusWrapper<CacheViewHolder>().apply { client = activity.adapter }

        // -2: empty result
        statusWrapper.addStatusView(-2, GlobeStatusViewHolder.globalEmptyHolder(activity.findViewById<RecyclerView>(R.id.recyclerView)).apply {
            // The empty icon's glyph is passed as a string resolved here, while the error icon
            // below passes the resource id itself.
            containerView.findViewById<IconFontTextView>(R.id.iftEmpty).setIcon(0, 70, activity.getString(R.string.icon_no_project))
            containerView.findViewById<TextView>(R.id.txtEmptyMessage).text = "暂无搜索结果"
        })

        // -3: loading more
        statusWrapper.addStatusView(-3,
                CacheViewHolder(Space(activity)))

        // -5: network error with a retry action
        statusWrapper.addStatusView(-5, GlobeStatusViewHolder.globalSingleActionHolder2(activity.findViewById<RecyclerView>(R.id.recyclerView)).apply {
            // The status views are attached to the activity's recyclerView, so the layout must
            // already be set before this runs.
            containerView.findViewById<IconFontTextView>(R.id.iftStatus).setIcon(0, 70, R.string.icon_network_error)
            containerView.findViewById<TextView>(R.id.txtActionMessage).text = activity.getString(R.string.network_error)
            containerView.findViewById<Button>(R.id.txtAction).text = activity.getString(R.string.retry_loading)
            // RetryClick receives this factory object, not the wrapper built in this call.
            containerView.findViewById<Button>(R.id.txtAction).singleClick(RetryClick(this@ProjectSearchStatusWrapper))
        })
        // The returned wrapper carries exactly the three codes registered above: -2, -3 and -5.
        return statusWrapper
    }
}
