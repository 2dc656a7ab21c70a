/*
 * Runs a legal-regulation search screen: filter anchors open condition pickers, a condition grid
 * with an input footer collects the query, and a result list shows matches, paged by pull-to-load.
 * The presenter drives it through the view callbacks: loadConditionFinish shows or hides filter
 * anchors, showSearchResult and showLoadMore fill the result adapter, and showError and showStatus
 * switch the list's status wrapper. The condition list and result list share the lazily built
 * adapters and holders. Load-more is off until a non-empty result arrives, and status changes
 * apply only while the result list is empty unless forced.
 */
package com.sysator.cicada.tools.bigdata.legal.search

import android.content.Context
import android.content.Intent
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import cn.appsdream.nestrefresh.base.AbsRefreshLayout
import cn.appsdream.nestrefresh.base.OnPullListener
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.HeaderAndFooterWrapper
import com.sysator.cicada.GestureDetectorHolder
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.exception.Http400Exception
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.isNetWorkError
import com.sysator.cicada.openInputMethod
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.bigdata.LegalInfo
import com.sysator.cicada.tools.bigdata.SearchInfo
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.view.iconfont.IconFontTextView
import kotlinx.android.synthetic.main.activity_legal_search.*

class SearchActivity : PresenterActivity<SearchContract.Presenter>(), SearchContract.View {

    companion object {
        fun getIntent(context: Context): Intent {
            return Intent(context, SearchActivity::class.java)
        }
    }

    // Created on first use; dispatchTouchEvent is the only reader.
    private val gestureDetectorHolder by lazy {
        GestureDetectorHolder(this)
    }

    val resultAdapter by lazy {
        resultAdapterInitializer()
    }

    // Built on first access from the synthetic recyclerView, so it must not be touched before the
    // content view exists; later code swaps its message text depending on whether a keyword was
    // given.
    val emptyHolder by lazy {
        GlobeStatusViewHolder.globalEmptyHolder(recyclerView).apply {
            containerView.findViewById<IconFontTextView>(R.id.iftEmpty)
                .setIcon(0, 70, R.string.icon_no_search_result)
            containerView.findViewById<TextView>(R.id.txtEmptyMessage).run {
                text = "暂无搜索结果"
            }
        }
    }

    val statusWrapper by lazy {
        statusWrapperInitializer(this)
    }

    val conditionAdapter by lazy {
        conditionAdapterInitializer(this)
    }

    val footerHolder by lazy {
        footerHolderInitializer(this)
    }

    // Wraps the condition adapter so the search-condition footer, whose item view is an EditText,
    // sits after the condition items.
    private val headerAndFooterWrapperCondition by lazy {
        HeaderAndFooterWrapper<CacheViewHolder>().apply {
            setClient(conditionAdapter)

            addFooter(R.layout.footer_legal_search_condition, footerHolder)
        }
    }

    private val contentViewLayoutId = R.layout.activity_legal_search

    // Each key reveals its matching anchor only when the presenter's list for it has children; a
    // key matching none of the three changes nothing.
    override fun loadConditionFinish(t: SearchInfo<LegalInfo>) {
        if (t.conditions.key.isNotEmpty() && t.conditions.key == "lawxljb") {
            val effectLevel = presenter.getEffectLevel()
            if (effectLevel != null && effectLevel.child.isNotEmpty()) {
                iftEffect.visibility = View.VISIBLE
            } else {
                iftEffect.visibility = View.GONE
            }
        } else if (t.conditions.key.isNotEmpty() && t.conditions.key == "sxx") {
            val timeliness = presenter.getTimeliness()
            if (timeliness != null && timeliness.child.isNotEmpty()) {
                iftTimeliness.visibility = View.VISIBLE
            } else {
                iftTimeliness.visibility = View.GONE
            }
        } else if (t.conditions.key.isNotEmpty() && t.conditions.key == "area") {
            val territorialScope = presenter.getTerritorialScope()
            if (territorialScope != null && territorialScope.child.isNotEmpty()) {
                iftTerritorialScope.visibility = View.VISIBLE
            } else {
                iftTerritorialScope.visibility = View.GONE
            }

        }
    }

    override fun createPresenter() = SearchPresenter(this, SearchModule())

    override fun getContentViewLayoutId() = contentViewLayoutId

    override fun initView() {

        iftActionRight.singleClick {
            onBackPressed()
        }

        iftEffect.apply {
            initEffect(this)
        }

        iftTimeliness.apply {
            initTimeliness(this)
        }

        iftTerritorialScope.apply {
            initArea(this)
        }

        iftMore.apply {
            initMore(this)
        }

        iftSearch.apply {
            initSearch(this)
        }

        recyclerViewCondition.run {

            // The same SearchDecoration instance is shared by the gesture listener, the touch
            // listener and the item decoration below, so all three work on one decoration state.
            layoutManager = SearchGridLayoutManager(this@SearchActivity, WindowUtils.dip2Px(286f), this@SearchActivity)
            layoutManager?.isAutoMeasureEnabled = true

            adapter = headerAndFooterWrapperCondition

            addItemDecoration(conditionItemDecoration())
        }

        val decoration = SearchDecoration(this)

        recyclerView.run {

            val gestureDetector = GestureDetector(this@SearchActivity, SearchGestureListener(recyclerView, this@SearchActivity, decoration))
            addOnItemTouchListener(SearchTouchListener(gestureDetector, this@SearchActivity, decoration))

            layoutManager = LinearLayoutManager(this@SearchActivity)

            adapter = statusWrapper

            addItemDecoration(decoration)
        }

        // Both pulls start disabled; showSearchResult re-enables loading once results exist, and
        // refresh is never re-enabled here.
        refreshLayout.setPullRefreshEnable(false)
        refreshLayout.setPullLoadEnable(false)

        refreshLayout.setOnLoadingListener(object : OnPullListener {
            override fun onRefresh(listLoader: AbsRefreshLayout) {
                presenter.onRefresh()
            }

            override fun onLoading(listLoader: AbsRefreshLayout) {
                // The current item count is passed as the paging offset, so after 20 loaded items
                // the next page is requested from 20.
                presenter.onLoadMore(resultAdapter.itemCount)
            }
        })
    }

    private fun initSearch(iftSearch: IconFontTextView) {

        iftSearch.run {
            text = " "
            setIcon(0, 12, getString(R.string.icon_home_filter), centerVertical = true)
            singleClick(searchClickListener(this@SearchActivity))
        }
    }

    override fun showSearchColorState(isNotDefault: Boolean) {
        iftSearch.isActivated = isNotDefault
    }

    override fun onResume() {
        super.onResume()
        // Kotlin's infix "to" binds tighter than "!=", so this compares the whole search-type pair
        // against ("1", "全文") and activates the icon for any other pair.
        showSearchColorState(presenter.getSearchType() != "1" to "全文")
    }

    override fun showSearchResult(keyword: String, legalInfo: ArrayList<LegalInfo>) {
        layoutFilter.visibility = if (legalInfo.isEmpty()) View.GONE else View.VISIBLE
        // Posted so the adapter update runs after the visibility change is queued, on the UI
        // thread's message loop.
        layoutFilter.post {

            resultAdapter.setKeyword(keyword, presenter.getSearchType().first)
            resultAdapter.refresh(legalInfo, null)

            // Load-more stays off for an empty result set, so a blank search cannot trigger
            // paging.
            refreshLayout.setPullLoadEnable(!resultAdapter.isEmpty())

            if (keyword.isEmpty()) {
                emptyHolder.containerView.findViewById<TextView>(R.id.txtEmptyMessage).run {
                    text = "还没有搜索关键词哟~\n请输入关键词进行检索"
                }
            } else {
                emptyHolder.containerView.findViewById<TextView>(R.id.txtEmptyMessage).run {
                    text = "暂无搜索结果"
                }
            }

            // Takes effect only if the adapter is empty, because showStatus is called without
            // force.
            showStatus(-2)
        }
    }

    override fun showLoadMore(legalInfo: ArrayList<LegalInfo>) {
        // Appends without touching the status view or the load-more flag.
        resultAdapter.addAll(legalInfo)
    }

    override fun showNotify() {
        val msg = getString(R.string.big_data_notify)
        ToastUtils.showToast(msg)
    }

    override fun showResultCount(total: Int) {
        ToastUtils.showToast("共为您找到${total}篇法规")
    }

    // Runs on every focus change, gained or lost, and assumes the condition footer's item view is
    // an EditText.
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        (footerHolder.itemView as EditText).openInputMethod()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // super dispatch runs only when the holder returns true, so a false from the holder stops
        // the event from reaching the views.
        return gestureDetectorHolder.dispatchMotionEvent(ev, iftSearch, iftActionRight) && super.dispatchTouchEvent(ev)
    }

    override fun showLoadingView(show: Boolean) {
        // The blocking loading view is suppressed while the refresh layout is already showing its
        // own refresh or load-more indicator.
        super.showLoadingView(show && refreshLayout?.isRefreshing == false
                && refreshLayout?.isLoadingMore == false)

        // Hiding always ends any pending pull refresh or load-more animation.
        if (!show) refreshLayout.onLoadFinished()
    }

    override fun showError(t: Throwable?) {
        // Network errors show a dedicated status, HTTP 400 only toasts and leaves the list as is,
        // and anything else falls back to the base handling plus the default empty message.
        if (t?.isNetWorkError() == true) {
            showStatus(-5)
        } else if (t is Http400Exception) {
            val msg = getString(R.string.big_data_tips)
            ToastUtils.showToast(msg)
        } else {
            super.showError(t)

            emptyHolder.containerView.findViewById<TextView>(R.id.txtEmptyMessage).run {
                text = "暂无搜索结果"
            }
            showStatus(-2)
        }
    }

    private fun showStatus(status: Int, force: Boolean = false) {
        // Clearing first makes the isEmpty check below true, so a forced call always switches
        // status.
        if (force) resultAdapter.clear()
        statusWrapper.setCurrentStatusIf(status) {
            force || resultAdapter.isEmpty()
        }
    }

    // Each filter anchor gets its label, a trailing dropdown icon and a click listener bound to
    // that same anchor, as do the three following init methods.
    private fun initEffect(anchor: IconFontTextView) {
        anchor.apply {
            text = "效力级别  "

            setIcon(6, 8, getString(R.string.icon_title_dropdown), centerVertical = true)

            singleClick(effectClickListener(this@SearchActivity, anchor))
        }
    }

    private fun initTimeliness(anchor: IconFontTextView) {
        anchor.apply {
            text = "时效性  "

            setIcon(5, 8, getString(R.string.icon_title_dropdown), centerVertical = true)

            singleClick(timelinessClickListener(this@SearchActivity, anchor))
        }
    }

    private fun initArea(anchor: IconFontTextView) {
        anchor.apply {
            text = "地域范围  "

            setIcon(6, 8, getString(R.string.icon_title_dropdown), centerVertical = true)

            singleClick(areaClickListener(this@SearchActivity, anchor))
        }
    }

    private fun initMore(anchor: IconFontTextView) {
        anchor.apply {

            text = "更多  "

            setIcon(4, 8, getString(R.string.icon_title_dropdown), centerVertical = true)

            singleClick(moreClickListener(this@SearchActivity, anchor))
        }
    }
}
