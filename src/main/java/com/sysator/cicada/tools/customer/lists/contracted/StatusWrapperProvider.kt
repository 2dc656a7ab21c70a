/*
 * Builds the status wrapper for the customer RecyclerView by wrapping the activity's adapter and
 * registering three status views keyed by integer codes. These are an empty view (-2), a
 * network-error view with a retry button (-5) and a blank content placeholder (-3). The wrapper
 * starts in the content status. The retry button, through RetryClickAction, reaches back through
 * this provider's activity to reset the status and refresh.
 */
package com.sysator.cicada.tools.customer.lists.contracted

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

internal class StatusWrapperProvider(val activity: ContractedCustomersActivity)
    : () -> StatusWrapper<CacheViewHolder> {

    override fun invoke(): StatusWrapper<CacheViewHolder> {
        val statusWrapper = StatusWrapper<CacheViewHolder>()
        // The activity's adapter becomes the wrapper's client, so the wrapper sits in front of
        // that adapter.
        statusWrapper.setClient(activity.adapter)

        val statusEmptyHolder = GlobeStatusViewHolder.globalEmptyHolder(activity.findViewById<RecyclerView>(R.id.recyclerView))
        statusEmptyHolder.containerView.findViewById<IconFontTextView>(R.id.iftEmpty).setIcon(0, 70, R.string.icon_no_data)
        statusEmptyHolder.containerView.findViewById<TextView>(R.id.txtEmptyMessage).setText("暂无数据")
        statusWrapper.addStatusView(-2, statusEmptyHolder)

        val statusErrorHolder = GlobeStatusViewHolder.globalSingleActionHolder2(activity.findViewById<RecyclerView>(R.id.recyclerView))
        statusErrorHolder.containerView.findViewById<IconFontTextView>(R.id.iftStatus).setIcon(0, 70, R.string.icon_network_error)
        statusErrorHolder.containerView.findViewById<TextView>(R.id.txtActionMessage).setText(activity.getString(R.string.network_error))
        statusErrorHolder.containerView.findViewById<Button>(R.id.txtAction).setText(activity.getString(R.string.retry_loading))
        // The handler keeps this provider so that, when tapped, it can reach the activity and its
        // presenter.
        statusErrorHolder.containerView.findViewById<Button>(R.id.txtAction).singleClick(RetryClickAction(this))
        statusWrapper.addStatusView(-5, statusErrorHolder)

        //显示内容
        val contentHolder = CacheViewHolder(Space(activity))
        statusWrapper.addStatusView(-3, contentHolder)

        //把想要展示的状态设置为当前状态
        statusWrapper.setCurrentStatus(-3)
        return statusWrapper
    }

}
