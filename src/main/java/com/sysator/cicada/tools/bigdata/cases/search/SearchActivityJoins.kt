/*
 * Maps each builder name SearchActivity uses onto a class, mostly by constructing it with the
 * activity and, for the dropdown listeners, the anchor icon. Factories that are function objects
 * are invoked at once, so callers get the built adapter or holder, not the factory. The status
 * wrapper puts status pages over the activity's resultAdapter.
 */
package com.sysator.cicada.tools.bigdata.cases.search

import android.content.Context
import android.view.GestureDetector
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.bigdata.Quadrant
import com.sysator.cicada.tools.bigdata.TopLevelCondition
import com.sysator.cicada.tools.bigdata.legal.search.SearchDecoration
import com.sysator.cicada.tools.bigdata.legal.search.conditionItemDecoration
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.popupwindow.RightPopWindow

// The names SearchActivity calls, joined to the classes of this package that do the work.
internal fun createAssoAdapter(activity: SearchActivity) = AssoAdapterFactory(activity)()
internal fun createConditionAdapter(activity: SearchActivity) = ConditionAdapterFactory(activity)()
internal fun createFooterHolder(activity: SearchActivity) = FooterHolderFactory(activity)()
internal fun createSearchClickListener(activity: SearchActivity) = SearchTypeAction(activity)
internal fun createDocumentTypeListener(activity: SearchActivity, anchor: IconFontTextView) = DocumentTypeClickListener(activity, anchor)
internal fun createHearingProcedureListener(activity: SearchActivity, anchor: IconFontTextView) = HearingProcedureClickListener(activity, anchor)
internal fun createDocumentProsperityListener(activity: SearchActivity, anchor: IconFontTextView) = DocumentProsperityClickListener(activity, anchor)
internal fun createMoreListener(activity: SearchActivity, anchor: IconFontTextView) = SearchMoreAction(activity, anchor)
/**
 * Every argument is passed through unchanged; condition and callback may be null.
 */
internal fun createConditionListener(activity: SearchActivity, topLevelCondition: TopLevelCondition, condition: Quadrant<String, String, String, String>?,
                                     callback: ((Triple<String, String, String>) -> Unit)?, popWindow: RightPopWindow) =
    InitConditionsAction(activity, topLevelCondition, condition, callback, popWindow)
internal fun createGestureListener(recyclerView: RecyclerView, activity: SearchActivity, decoration: RecyclerView.ItemDecoration) =
    SearchGestureListener(recyclerView, activity, decoration)
internal fun createTouchListener(detector: GestureDetector, activity: SearchActivity, decoration: RecyclerView.ItemDecoration) =
    SearchTouchListener(detector, activity, decoration)
/** The span count is the row width in pixels; ConditionAdapter sizes each label in pixels. */
internal fun createConditionLayoutManager(context: Context, widthPx: Int, activity: SearchActivity) = SearchLayoutManager(context, widthPx, activity)
/**
 * Reuses the label gap from legal.search: 7dp right and bottom for each condition.
 */
internal fun createConditionItemDecoration() = conditionItemDecoration()
/**
 * SearchDecoration from legal.search pads only result position 0, by the summed heights of
 * whichever titleBar and layoutFilter views are found and visible.
 */
internal fun createDecoration(activity: SearchActivity): RecyclerView.ItemDecoration = SearchDecoration(activity)

/** Results, with -2 the empty view and -5 a network error whose tap searches again. */
internal fun createStatusWrapper(activity: SearchActivity) = StatusWrapper<CacheViewHolder>().apply {
    // Status pages cover resultAdapter, so it must already be built.
    client = activity.resultAdapter
    addStatusView(-2, activity.emptyHolder)
    val error = GlobeStatusViewHolder.globalNetworkError(activity.findViewById<RecyclerView>(R.id.recyclerView))
    // A tap anywhere on the error page calls retryRefresh; the regulation screen's wrapper calls
    // onRefresh instead.
    singleClick(error.itemView) { activity.presenter.retryRefresh() }
    addStatusView(-5, error)
}
