package com.sysator.cicada

import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.view.iconfont.IconFontTextView

/**
 * The shared status rows (empty, loading, error, with an action) that lists put in a StatusWrapper.
 */
object GlobeStatusViewHolder {
    private fun inflate(parent: ViewGroup, layout: Int) =
        CacheViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))

    /** Icon `iftEmpty`, texts `txtEmptyMessage` and `txtEmptyMessage2`. */
    fun globalEmptyHolder(parent: ViewGroup): CacheViewHolder = inflate(parent, R.layout.global_status_empty)

    /** The empty row with its content at the top instead of the middle. */
    fun globalEmptyNotInCentreHolder(parent: ViewGroup): CacheViewHolder = globalEmptyHolder(parent).apply {
        (itemView as LinearLayout).gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
    }

    fun globalLoadingHolder(parent: ViewGroup): CacheViewHolder = inflate(parent, R.layout.global_status_loading)

    fun globalNetworkError(parent: ViewGroup): CacheViewHolder = globalEmptyHolder(parent).apply {
        itemView.findViewById<IconFontTextView>(R.id.iftEmpty).setIcon(0, 70, R.string.icon_network_error)
        itemView.findViewById<TextView>(R.id.txtEmptyMessage).setText(R.string.network_error)
    }

    /** Icon `globalActionIcon`, title `globalActionTitle`, button `globalActionButton`. */
    fun globalSingleActionHolder(parent: ViewGroup): CacheViewHolder = inflate(parent, R.layout.global_status_single_action)

    /** Icon `iftStatus`, text `txtActionMessage`, Button `txtAction`. */
    fun globalSingleActionHolder2(parent: ViewGroup): CacheViewHolder = inflate(parent, R.layout.global_status_single_action2)

    /** As [globalSingleActionHolder2], with its content at the top. */
    fun globalSingleActionHolder3(parent: ViewGroup): CacheViewHolder = globalSingleActionHolder2(parent).apply {
        (itemView as LinearLayout).gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
    }
}
