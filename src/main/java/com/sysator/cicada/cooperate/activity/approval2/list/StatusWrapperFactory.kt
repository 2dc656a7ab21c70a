/*
 * Builds the status layer for the home approval list: a StatusWrapper over the fragment's adapter
 * with three extra views keyed by status code, -5 a network-error view with a retry button, -3 an
 * empty Space, and -2 a no-approvals message. It starts at -3, so the blank Space is what shows
 * until the fragment picks another status. Both holders read the RecyclerView through view!!, so
 * invoke needs the fragment's view to exist.
 */
package com.sysator.cicada.cooperate.activity.approval2.list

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

internal class StatusWrapperFactory(private val fragment: HomeApprovalListFragmentV2) :
    () -> StatusWrapper<CacheViewHolder> {


    override fun invoke(): StatusWrapper<CacheViewHolder> {
        val statusWrapper = StatusWrapper<CacheViewHolder>()
        //客户端

        statusWrapper.client = fragment.adapter


        //错误
        run {
            // The holder is built from the list's RecyclerView; the icon, message and button set
            // below are all looked up inside its containerView.
            val cacheViewHolder = GlobeStatusViewHolder.globalSingleActionHolder2(
                fragment.view!!.findViewById<RecyclerView>(R.id.recyclerView)
            )

            val containerView = cacheViewHolder.containerView

            //状态图标
            val iftStatus = containerView.findViewById<IconFontTextView>(R.id.iftStatus)
            iftStatus.setIcon(
                0,
                70,
                fragment.getString(R.string.icon_network_error)
            )

            //提示信息
            val txtActionMessage = containerView.findViewById<TextView>(R.id.txtActionMessage)
            txtActionMessage.text = fragment.getString(R.string.network_error)
            //按钮
            val txtAction = containerView.findViewById<Button>(R.id.txtAction)
            txtAction.text = fragment.getString(R.string.retry_loading)

            singleClick(txtAction) {
                // Switching to -3 first replaces the error view with the blank Space, then
                // subscribe() starts the presenter loading again.
                fragment.showStatusIf(-3, false)
                fragment.presenter.subscribe()
            }

            statusWrapper.addStatusView(
                -5,
                cacheViewHolder
            )
        }

        //空白占位
        statusWrapper.addStatusView(
            -3,
            CacheViewHolder(Space(fragment.activityOrThrowable))
        )


        //加载空
        run {
            val cacheViewHolder = GlobeStatusViewHolder.globalEmptyHolder(
                fragment.view!!.findViewById<RecyclerView>(R.id.recyclerView)
            )

            val containerView = cacheViewHolder.containerView

            val iftEmpty = containerView.findViewById<IconFontTextView>(R.id.iftEmpty)
            iftEmpty.setIcon(
                0,
                70,
                R.string.icon_no_search_result
            )
            val txtEmptyMessage = containerView.findViewById<TextView>(R.id.txtEmptyMessage)
            txtEmptyMessage.text = "暂无审批"

            // Registered under -2, the empty-result view, carrying the fixed no-approvals text set
            // just above.
            statusWrapper.addStatusView(-2, cacheViewHolder)
        }

        //当前
        statusWrapper.currentStatus = -3
        return statusWrapper
    }
}
