package com.sysator.cicada.tools.bigdata.legal.search

import android.app.Activity
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.view.iconfont.IconFontTextView

// The names SearchActivity calls, joined to the classes of this package that do the work.
internal fun resultAdapterInitializer() = SearchResultAdapter()
internal fun conditionAdapterInitializer(activity: SearchActivity) = ConditionAdapterFactory(activity)()
internal fun footerHolderInitializer(activity: SearchActivity) = FooterHolderFactory(activity)()
internal fun searchClickListener(activity: SearchActivity) = InitSearchClickListener(activity)
internal fun effectClickListener(activity: SearchActivity, anchor: IconFontTextView) = EffectAnchorClick(activity, anchor)
internal fun timelinessClickListener(activity: SearchActivity, anchor: IconFontTextView) = InitTimelinessClickListener(activity, anchor)
internal fun areaClickListener(activity: SearchActivity, anchor: IconFontTextView) = AreaAnchorClick(activity, anchor)
internal fun moreClickListener(activity: SearchActivity, anchor: IconFontTextView) = InitMoreClickListener(activity, anchor)

/** Results, with -2 the empty view and -5 a network error whose tap loads again. */
internal fun statusWrapperInitializer(activity: SearchActivity) = StatusWrapper<CacheViewHolder>().apply {
    client = activity.resultAdapter
    addStatusView(-2, activity.emptyHolder)
    val error = GlobeStatusViewHolder.globalNetworkError(activity.findViewById<RecyclerView>(R.id.recyclerView))
    singleClick(error.itemView) { activity.presenter.onRefresh() }
    addStatusView(-5, error)
}

/** Gap after each condition label; ConditionAdapter counts 7dp of each label's span for it. */
internal fun conditionItemDecoration(): RecyclerView.ItemDecoration = object : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, 0, WindowUtils.dip2Px(7f), WindowUtils.dip2Px(7f))
    }
}

/** Keeps the first result below the title and filter bars that lie over the list while shown. */
class SearchDecoration(private val activity: Activity) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) != 0) return
        outRect.top = listOf(R.id.titleBar, R.id.layoutFilter).mapNotNull { activity.findViewById<View?>(it) }
            .filter { it.visibility == View.VISIBLE }.sumOf { it.height }
    }
}
