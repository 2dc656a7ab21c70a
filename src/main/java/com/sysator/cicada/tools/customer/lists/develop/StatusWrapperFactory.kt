/*
 * Builds the status wrapper that lets the customer list swap whole-list status views in place of
 * its adapter's rows. Each invocation returns a new StatusWrapper bound to activity.adapter with
 * three registered states: an empty-data message (-2), a network-error view whose button retries
 * (-5), and a blank Space placeholder (-3) that is selected at start. It looks up views, strings
 * and the presenter on DevelopCustomersActivity, so it relies on that activity's layout and
 * adapter being in place when invoked.
 */
package com.sysator.cicada.tools.customer.lists.develop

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

class StatusWrapperFactory(private val activity: DevelopCustomersActivity) : () -> StatusWrapper<CacheViewHolder>{
    override fun invoke(): StatusWrapper<CacheViewHolder> {
        val wrapper = StatusWrapper<CacheViewHolder>()
        // Binds the wrapper to the activity's adapter, so activity.adapter must already exist when
        // the factory runs.
        wrapper.setClient(activity.adapter)
        //空数据提示
        wrapper.addStatusView(-2,
                GlobeStatusViewHolder.globalEmptyHolder(activity.findViewById<RecyclerView>(R.id.recyclerView)).apply {
                    containerView.findViewById<IconFontTextView>(R.id.iftEmpty).setIcon(0,70,R.string.icon_no_data)
                    containerView.findViewById<TextView>(R.id.txtEmptyMessage).text = "暂无数据"
                })
        //网络错误
        wrapper.addStatusView(-5,
                GlobeStatusViewHolder.globalSingleActionHolder2(activity.findViewById<RecyclerView>(R.id.recyclerView)).apply {
                    containerView.findViewById<IconFontTextView>(R.id.iftStatus).setIcon(0,70,R.string.icon_network_error)
                    containerView.findViewById<TextView>(R.id.txtActionMessage).text = activity.getString(R.string.network_error)
                    containerView.findViewById<Button>(R.id.txtAction).text = activity.getString(R.string.retry_loading)
                    // The retry button first switches to the -3 placeholder through showStatusIf
                    // and then calls onRefreshCustomerList on the presenter.
                    containerView.findViewById<Button>(R.id.txtAction).singleClick {
                        activity.showStatusIf(-3, false)
                        activity.presenter.onRefreshCustomerList()
                    }
                })
        //空占位
        wrapper.addStatusView(-3, CacheViewHolder(Space(activity)))
        // Starts on the -3 placeholder, so the list area stays blank until another status is set.
        wrapper.setCurrentStatus(-3)
        return wrapper
    }

}
