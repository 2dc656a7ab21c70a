/*
 * Builds the status wrapper that sits around the activity's adapter and can replace the whole list
 * with a status view. Two statuses are registered. Status -5 is a network-error page whose button
 * retries through RetryClickListener, and status -3 is an empty Space. The wrapper starts at -3,
 * so the list stays blank until another caller changes the status.
 */
package com.sysator.cicada.tools.approval.finance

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

internal class StatusWrapperProvider(private val activity: FinanceApprovalContentActivity) : () -> StatusWrapper<CacheViewHolder> {
    override fun invoke(): StatusWrapper<CacheViewHolder> {
        val statusWrapper = StatusWrapper<CacheViewHolder>()
        // activity.adapter is read when invoke runs, so the activity must have created it before
        // this provider is called.
        statusWrapper.setClient(activity.adapter)

        GlobeStatusViewHolder.globalSingleActionHolder2(activity.findViewById<RecyclerView>(R.id.recyclerView)).run {
            containerView.findViewById<IconFontTextView>(R.id.iftStatus).setIcon(0, 70, activity.getString(R.string.icon_network_error))
            containerView.findViewById<TextView>(R.id.txtActionMessage).text = activity.getString(R.string.network_error)
            containerView.findViewById<Button>(R.id.txtAction).text = activity.getString(R.string.retry_loading)
            // singleClick is used instead of a plain listener for the retry button.
            containerView.findViewById<Button>(R.id.txtAction).singleClick(RetryClickListener(activity))

            statusWrapper.addStatusView(-5, this)
        }

        // The blank Space holder is the same status that RetryClickListener switches back to while
        // reloading.
        statusWrapper.addStatusView(-3, CacheViewHolder(Space(activity)))
        statusWrapper.setCurrentStatus(-3)

        return statusWrapper
    }

}
