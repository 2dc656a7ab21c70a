/*
 * Subclass of NestRefreshLayout that holds back finishing a header refresh so the header can show
 * its success state first, and exposes refresh triggering publicly.
 */
package com.sysator.cicada.view.refresh

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.annotation.AttrRes
import cn.appsdream.nestrefresh.base.AbsRefreshLayout
import cn.appsdream.nestrefresh.normalstyle.NestRefreshLayout

class RefreshLayout : NestRefreshLayout {
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, @AttrRes defStyleAttr: Int = 0)
            : super(context, attrs, defStyleAttr)


    /**
     * With no header view the elvis yields Unit and the superclass is never called. While
     * refreshing, the header gets state 5 and the real finish runs 200 ms later.
     */
    override fun onLoadFinished() = mHeaderView?.run {
        if (isRefreshing) {
            // 先显示刷新成功状态，稍后再结束加载
            (this as AbsRefreshLayout.LoaderDecor).setState(5)
            postDelayed({ super.onLoadFinished() }, 200)
        } else super.onLoadFinished()
    } ?: Unit


    fun autoRefresh() = invokeRefresh()
}
