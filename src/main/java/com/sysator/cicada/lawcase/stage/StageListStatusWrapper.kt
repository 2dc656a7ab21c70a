/*
 * Builds the status-switching adapter for the stage list. The fragment's adapter is wrapped by a
 * header/footer wrapper that carries the fragment's footer, and that wrapper in turn becomes the
 * client of a StatusWrapper. Invoking the function object registers four status views, keyed by
 * negative integers, and starts on a blank one. The retry and template buttons get this wrapper,
 * which holds the fragment, through their click listeners.
 */
package com.sysator.cicada.lawcase.stage

import android.view.View
import android.widget.Button
import android.widget.Space
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.HeaderAndFooterWrapper
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.permission.Permissions
import com.sysator.cicada.singleClick
import com.sysator.cicada.view.iconfont.IconFontTextView

class StageListStatusWrapper(val fragment: StageListFragment) : () -> StatusWrapper<CacheViewHolder> {
    /**
     * Each call builds new wrapper objects. It must run only once the fragment's view exists and
     * holds R.id.recyclerView, because the view!! calls below throw otherwise.
     */
    override fun invoke(): StatusWrapper<CacheViewHolder> {
        return StatusWrapper<CacheViewHolder>().apply {
            // The chain is StatusWrapper, then HeaderAndFooterWrapper, then fragment.adapter, with
            // the footer registered under key 2.
            HeaderAndFooterWrapper<CacheViewHolder>().apply {
                setClient(fragment.adapter)
                addFooter(2, fragment.footer)
            }.let { setClient(it) }

            addStatusView(-5, GlobeStatusViewHolder.globalSingleActionHolder2(fragment.view!!.findViewById<RecyclerView>(R.id.recyclerView)).apply {
                containerView.findViewById<IconFontTextView>(R.id.iftStatus).setIcon(0, 70, fragment.getString(R.string.icon_network_error))
                containerView.findViewById<TextView>(R.id.txtActionMessage).text = fragment.getString(R.string.network_error)
                containerView.findViewById<Button>(R.id.txtAction).text = fragment.getString(R.string.retry_loading)
                containerView.findViewById<Button>(R.id.txtAction).singleClick(RetryClickListener(this@StageListStatusWrapper))
            })

            addStatusView(-4, GlobeStatusViewHolder.globalSingleActionHolder2(fragment.view!!.findViewById<RecyclerView>(R.id.recyclerView)).apply {
                containerView.findViewById<IconFontTextView>(R.id.iftStatus).setIcon(0, 70, fragment.getString(R.string.icon_no_template))
                containerView.findViewById<TextView>(R.id.txtActionMessage).text = "未指定模板，暂无项目阶段"
                // The action button is shown only when the user has write permission for
                // APPOINT_TASK_TEMPLATE on fragment.projectId. Otherwise it is GONE, so it takes
                // no space.
                if (Permissions.hasWritePermission(fragment.projectId, "APPOINT_TASK_TEMPLATE")) {
                    containerView.findViewById<Button>(R.id.txtAction).visibility = View.VISIBLE
                    containerView.findViewById<Button>(R.id.txtAction).apply {
                        text = "指定任务模板"
                        singleClick(ChooseTemplateClickListener(this@StageListStatusWrapper))
                    }
                } else {
                    containerView.findViewById<Button>(R.id.txtAction).visibility = View.GONE
                }
            })

            addStatusView(-2, GlobeStatusViewHolder.globalEmptyHolder(fragment.view!!.findViewById<RecyclerView>(R.id.recyclerView)).apply {
                containerView.findViewById<IconFontTextView>(R.id.iftEmpty).setIcon(0, 70, R.string.icon_no_data)
                containerView.findViewById<TextView>(R.id.txtEmptyMessage).text = "暂无阶段"
            })

            // Status -3 is an empty Space, and it is selected right away, so the list shows a
            // blank view until another status is set.
            addStatusView(-3, CacheViewHolder(Space(fragment.activity)))
            setCurrentStatus(-3)
        }
    }
}
