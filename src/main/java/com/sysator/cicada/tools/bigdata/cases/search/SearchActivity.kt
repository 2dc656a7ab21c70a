/*
 * Drives a case search screen: typed keywords and picked filters become labelled conditions in
 * conditionAdapter, and retryRefresh hands them to the presenter as triples to run the search. The
 * presenter reports back through showSearchResult, showLoadMore, loadConditionFinish,
 * showAssoWords and showError, which fill the result list, the suggestion list and the filter
 * controls. Results sit in resultAdapter behind statusWrapper, whose status view is only swapped
 * while resultAdapter is empty unless showStatus is forced. The condition list is wrapped with a
 * footer whose item view is an EditText, used as the keyword input. morePopWindow must be assigned
 * before loadConditionFinish handles any key that reads it.
 */
package com.sysator.cicada.tools.bigdata.cases.search

import android.content.Context
import android.content.Intent
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import cn.appsdream.nestrefresh.base.AbsRefreshLayout
import cn.appsdream.nestrefresh.base.OnPullListener
import com.google.gson.JsonSyntaxException
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.HeaderAndFooterWrapper
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.GestureDetectorHolder
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.exception.Http400Exception
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.isNetWorkError
import com.sysator.cicada.openInputMethod
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.bigdata.CaseInfo
import com.sysator.cicada.tools.bigdata.ConditionAdapter
import com.sysator.cicada.tools.bigdata.Quadrant
import com.sysator.cicada.tools.bigdata.SearchInfo
import com.sysator.cicada.tools.bigdata.TopLevelCondition
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.popupwindow.RightPopWindow
import kotlinx.android.synthetic.main.activity_case_search.*

class SearchActivity : PresenterActivity<SearchContract.Presenter>(), SearchContract.View {

    // Read by loadConditionFinish for the keys from "reason" to "judgement_timestamp"; reading it
    // before assignment throws UninitializedPropertyAccessException.
    lateinit var morePopWindow: RightPopWindow
    // Built on first touch event; dispatchTouchEvent routes every event through it before normal
    // dispatch.
    private val gestureDetectorHolder by lazy {
        GestureDetectorHolder(this)
    }


    // Its emptiness decides whether pull-to-load is enabled and whether a non-forced showStatus
    // call changes the status view.
    val resultAdapter: SearchResultAdapter by lazy {
        SearchResultAdapter()
    }

    var keyword: String = ""
    private val assoAdapter: AssoAdapter by lazy { createAssoAdapter(this) }

    // Starts with the "no results" message; showSearchResult and showError rewrite the same
    // TextView, so the text shown depends on which of them ran last.
    val emptyHolder: CacheViewHolder by lazy {
        GlobeStatusViewHolder.globalEmptyHolder(recyclerView).also { holder ->
            holder.containerView.findViewById<IconFontTextView>(R.id.iftEmpty)
                .setIcon(0, 70, R.string.icon_no_search_result)
            val view = holder.containerView.findViewById<TextView>(R.id.txtEmptyMessage)
            view.text = "暂无搜索结果"
        }
    }


    val statusWrapper: StatusWrapper<CacheViewHolder> by lazy {
        createStatusWrapper(this)
    }


    val conditionAdapter: ConditionAdapter by lazy {
        createConditionAdapter(this)
    }


    val footerHolder: CacheViewHolder by lazy { createFooterHolder(this) }

    // Wraps the condition labels so the input footer always follows the last label in the same
    // list.
    private val headerAndFooterWrapperCondition: HeaderAndFooterWrapper<CacheViewHolder> by lazy {
        HeaderAndFooterWrapper<CacheViewHolder>().apply {
            setClient(conditionAdapter)
            addFooter(R.layout.footer_legal_search_condition, footerHolder)

        }
    }
    override fun getContentViewLayoutId(): Int = R.layout.activity_case_search

    // Turns the keyword into a condition label tagged with the current search type. With
    // getSearchType returning ("1", "全文") and keyword "合同", the label is Quadrant("TypeKey",
    // "全文:合同", "1", "合同"); only the first, third and fourth fields reach the search in
    // retryRefresh.
    fun addKeywordLabel(keyword: String, editText: EditText) {
        presenter.getSearchType()
                .let {
                    Quadrant<String, String, String, String>("TypeKey", "${it.second}:$keyword", it.first, keyword)
                }.also {
                    // Removing before adding keeps an equal label from being listed twice, and
                    // puts the re-added one at the end.
                    conditionAdapter.run {
                        remove(it)
                        add(it)
                    }
                }

        // Clears the input once its text has become a label, so the same text is not turned into a
        // label again.
        editText.setText(null)
    }

    // Wires the filter buttons, the suggestion list, the condition list, the result list and the
    // pull layout; the lazy adapters and wrappers are created here on first access.
    override fun initView() {
        iftSearch.run {
            text = " "
            setIcon(0, 12, getString(R.string.icon_home_filter), centerVertical = true)
            singleClick(createSearchClickListener(this@SearchActivity))
        }
        iftActionRight.singleClick { onBackPressed() }

        // The document type, hearing procedure and document nature buttons start visible;
        // loadConditionFinish hides each one whose condition data is missing or empty.
        iftEffect.run {
            initDocumentType(this)
        }

        iftTimeliness.run {
            initHearingProcedure(this)
        }


        iftTerritorialScope.run {
            initDocumentProsperity(this)
        }

        // Opens the popup filter panel, whose rows are bound later by loadConditionFinish.
        iftMore.run {
            initMore(this)
        }

        recyclerViewAssWord.run {
            layoutManager = LinearLayoutManager(this@SearchActivity)
            adapter = assoAdapter
        }
        recyclerViewCondition.run {
            // Passes 259dp converted to pixels, together with the activity, to the condition
            // layout manager factory.
            layoutManager = createConditionLayoutManager(this@SearchActivity, WindowUtils.dip2Px(259f), this@SearchActivity)
            // Lets the list measure itself from its content, so its height follows the number of
            // labels.
            layoutManager?.isAutoMeasureEnabled = true
            adapter = headerAndFooterWrapperCondition
            addItemDecoration(createConditionItemDecoration())
        }

        // The same decoration instance goes to the gesture listener, the touch listener and the
        // list itself, so all three work on one shared object.
        createDecoration(this)
                .also { decoration ->
                    recyclerView.run {
                        val detector = GestureDetector(this@SearchActivity, createGestureListener(this, this@SearchActivity, decoration))
                        addOnItemTouchListener(createTouchListener(detector, this@SearchActivity, decoration))
                        layoutManager = LinearLayoutManager(this@SearchActivity)
                        adapter = statusWrapper
                        addItemDecoration(decoration)
                    }
                }

        // Both pull actions start disabled; showSearchResult enables load-more only when there are
        // results, and refresh stays off in this code.
        refreshLayout.run {
            setPullRefreshEnable(false)
            setPullLoadEnable(false)
            setOnLoadingListener(object : OnPullListener {
                override fun onRefresh(listLoader: AbsRefreshLayout) = presenter.onRefresh()

                override fun onLoading(listLoader: AbsRefreshLayout) {
                    // Passes the number of rows already shown, so the presenter can ask for the
                    // page that follows them.
                    resultAdapter.itemCount.let(presenter::onLoadMore)
                }

            })
        }
    }

    override fun createPresenter(): SearchContract.Presenter {
        return SearchPresenter(this, SearchModule())
    }

    // The filter bar is shown only when results exist. The adapter updates are posted to
    // layoutFilter's queue, so they run after the visibility change has been queued. The empty
    // message depends on whether any keyword triples were sent back.
    override fun showSearchResult(keyword: List<Triple<String, String, String>>, result: ArrayList<CaseInfo>) {
        layoutFilter.visibility = if (result.isNotEmpty()) View.VISIBLE else View.GONE
        layoutFilter.post {
            resultAdapter.setKeyword(keyword)
            resultAdapter.refresh(result, null)
            // After a refresh with no rows, load-more is switched off, so an empty search cannot
            // page further.
            refreshLayout.setPullLoadEnable(!resultAdapter.isEmpty())
            when {
                keyword.isEmpty() -> {
                    emptyHolder.containerView.findViewById<TextView>(R.id.txtEmptyMessage).run {
                        text = "还没有搜索关键词哟~\n请输入关键词进行检索"
                    }
                }
                else -> {
                    emptyHolder.containerView.findViewById<TextView>(R.id.txtEmptyMessage).run {
                        text = "暂无搜索结果"
                    }
                }
            }
            // Not forced, so status -2 is applied only if resultAdapter is still empty after the
            // refresh above.
            showStatus(-2)
        }


    }

    // Appends the next page without changing the pull-load flag; the pull state ends when
    // showLoadingView(false) calls onLoadFinished.
    override fun showLoadMore(results: ArrayList<CaseInfo>) {
        resultAdapter.addAll(results)

    }

    override fun showNotify() {
        ToastUtils.showToast(getString(R.string.big_data_notify))

    }

    override fun showResultCount(total: Int) {
        ToastUtils.showToast("共为您找到${total}篇案例")
    }

    // Runs once per condition group: it matches t.conditions.key and asks the presenter for that
    // group. The first three keys toggle a toolbar button. The other keys either bind a row in the
    // popup, pre-filled from the matching selected label, or hide that row's Group when the data
    // is null or has no children.
    override fun loadConditionFinish(t: SearchInfo<CaseInfo>) {
        when {
            t.conditions.key.isNotEmpty() && t.conditions.key == "case_level" -> {
                //文书类型
                presenter.getDocumentTypes()
                        ?.takeIf { it.child.isNotEmpty() }
                        ?.let {
                            iftEffect.visibility = View.VISIBLE
                        }
                        ?: let { iftEffect.visibility = View.GONE }
            }
            t.conditions.key.isNotEmpty() && t.conditions.key == "round" -> {
                //审理程序
                presenter.getHearingProcedure()
                        ?.takeIf { it.child.isNotEmpty() }
                        ?.let {
                            iftTimeliness.visibility = View.VISIBLE
                        }
                        ?: let { iftTimeliness.visibility = View.GONE }
            }
            t.conditions.key.isNotEmpty() && t.conditions.key == "judgement" -> {
                //文书性质
                presenter.getDocumentProsperity()
                        ?.takeIf { it.child.isNotEmpty() }
                        ?.let {
                            iftTerritorialScope.visibility = View.VISIBLE
                        }
                        ?: let { iftTerritorialScope.visibility = View.GONE }
            }
            t.conditions.key.isNotEmpty() && t.conditions.key == "reason" -> {
                //案由
                presenter.getCaseSummary()
                        ?.takeIf { it.child.isNotEmpty() }
                        ?.let {
                            // Finds the selected label whose first field equals the group's key
                            // (null if none) to pre-fill the row text and listener.
                            morePopWindow.containerView.findViewById<TextView>(R.id.txtSummaryValue)
                                    .also { textView ->
                                        conditionAdapter.run {
                                            val condition = find { condition ->
                                                condition.first == it.key
                                            }
                                            initConditions(morePopWindow, textView, condition, it)
                                        }
                                    }
                        }
                        ?: morePopWindow.containerView.findViewById<Group>(R.id.layoutSummary).run {
                            visibility = View.GONE
                        }
            }
            t.conditions.key.isNotEmpty() && t.conditions.key == "court_level" -> {
                //法院层级
                presenter.getCourtHierarchy()
                        ?.takeIf { it.child.isNotEmpty() }
                        ?.let {

                            morePopWindow.containerView.findViewById<TextView>(R.id.txtCourtLevelValue)
                                    .also { textView ->
                                        conditionAdapter.run {
                                            val condition = find { condition ->
                                                condition.first == it.key
                                            }
                                            initConditions(morePopWindow, textView, condition, it)
                                        }
                                    }
                        }
                        ?: morePopWindow.containerView.findViewById<Group>(R.id.layoutCourtLevel).run {
                            visibility = View.GONE
                        }
            }
            t.conditions.key.isNotEmpty() && t.conditions.key == "court" -> {
                //法院地域
                presenter.getCourtAddress()
                        ?.takeIf { it.child.isNotEmpty() }
                        ?.let {

                            morePopWindow.containerView.findViewById<TextView>(R.id.txtJudgeCourtValue)
                                    .also { textView ->
                                        conditionAdapter.run {
                                            val condition = find { condition ->
                                                condition.first == it.key
                                            }
                                            initConditions(morePopWindow, textView, condition, it)
                                        }
                                    }
                        }
                        ?: morePopWindow.containerView.findViewById<Group>(R.id.layoutJudgeCourt).run {
                            visibility = View.GONE
                        }
            }
            t.conditions.key.isNotEmpty() && t.conditions.key == "year" -> {
                //判决年份
                presenter.getYear()
                        ?.takeIf { it.child.isNotEmpty() }
                        ?.let {
                            morePopWindow.containerView.findViewById<TextView>(R.id.txtJudgeYearValue)
                                    .also { textView ->
                                        conditionAdapter.run {
                                            val condition = find { condition ->
                                                condition.first == it.key
                                            }
                                            initConditions(morePopWindow, textView, condition, it)
                                        }
                                    }
                        }
                        ?: morePopWindow.containerView.findViewById<Group>(R.id.layoutJudgeYear).run {
                            visibility = View.GONE
                        }
            }
            t.conditions.key.isNotEmpty() && t.conditions.key == "textlen_range" -> {
                presenter.getLength()
                        ?.takeIf { it.child.isNotEmpty() }
                        ?.let {
                            morePopWindow.containerView.findViewById<TextView>(R.id.txtLengthsValue)
                                    .also { textView ->
                                        conditionAdapter.run {
                                            val condition = find { condition ->
                                                condition.first == it.key
                                            }
                                            initConditions(morePopWindow, textView, condition, it)
                                        }
                                    }
                        }
                        ?: morePopWindow.containerView.findViewById<Group>(R.id.layoutLength).run {
                            visibility = View.GONE
                        }
            }
            // The key is matched exactly as written and needs the presenter's getLXQJ data to have
            // children before its row is bound.
            t.conditions.key.isNotEmpty() && t.conditions.key == "lxqj" -> {
                presenter.getLXQJ()
                        ?.takeIf { it.child.isNotEmpty() }
                        ?.let {
                            morePopWindow.containerView.findViewById<TextView>(R.id.textLXQJValue)
                                    .also { textView ->
                                        conditionAdapter.run {
                                            val condition = find { condition ->
                                                condition.first == it.key
                                            }
                                            initConditions(morePopWindow, textView, condition, it)
                                        }
                                    }
                        }
                        ?: morePopWindow.containerView.findViewById<Group>(R.id.layoutLXQJ).run {
                            visibility = View.GONE
                        }
            }
            t.conditions.key.isNotEmpty() && t.conditions.key == "result_type" -> {
                //审查结果
                presenter.getResultType()
                        ?.takeIf { it.child.isNotEmpty() }
                        ?.let {
                            morePopWindow.containerView.findViewById<TextView>(R.id.textResultTypeValue)
                                    .also { textView ->
                                        conditionAdapter.run {
                                            val condition = find { condition ->
                                                condition.first == it.key
                                            }
                                            initConditions(morePopWindow, textView, condition, it)
                                        }
                                    }
                        }
                        ?: morePopWindow.containerView.findViewById<Group>(R.id.layoutResultType).run {
                            visibility = View.GONE
                        }
            }
            t.conditions.key.isNotEmpty() && t.conditions.key == "judgement_timestamp" -> {
                //判决年月
                presenter.getJudgeYearMonth()
                        ?.takeIf { it.child.isNotEmpty() }
                        ?.let {
                            // keep the original id in addId and use the position as id
                            for (index in it.child.indices) {
                                // A child read as id "abc" at index 0 ends with addId "abc" and id
                                // "0", so later code sees the position as id and must read addId
                                // for the server value.
                                it.child[index].addId = it.child[index].id
                                it.child[index].id = index.toString()
                            }
                            morePopWindow.containerView.findViewById<TextView>(R.id.textJudgeYearMonthValue)
                                    .also { textView ->
                                        conditionAdapter.run {
                                            val condition = find { condition ->
                                                condition.first == it.key
                                            }
                                            initConditions(morePopWindow, textView, condition, it)
                                        }
                                    }
                        }
                        ?: morePopWindow.containerView.findViewById<Group>(R.id.layoutJudgeYearMonth).run {
                            visibility = View.GONE
                        }
            }
        }
    }

    // Replaces the suggestion list wholesale and stores the keyword the results were fetched for.
    override fun showAssoWords(keyword: String, result: List<AssoResponse>) {
        assoAdapter.run {
            this.keyword = keyword
            assoResponses.clear()
            assoResponses.addAll(result)
            changeDataSet()
        }
    }


    // Runs on both gaining and losing focus and opens the keyboard on the footer input each time;
    // the cast throws if the footer's item view is not an EditText.
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        (footerHolder.itemView as EditText).openInputMethod()

    }

    // The exclude set is rebuilt on every event. When the holder returns false, super is never
    // called and the event is reported as unhandled, so the window never dispatches it.
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        gestureDetectorHolder.excludeViews = hashSetOf<View?>(recyclerViewAssWord)
        return gestureDetectorHolder.dispatchMotionEvent(ev, iftSearch, iftActionRight).let {
            it && super.dispatchTouchEvent(ev)
        }
    }


    override fun showLoadingView(show: Boolean) {
        // The full-screen loader appears only when show is true and the refresh layout is neither
        // refreshing nor loading more; a pull already shows its own progress. Every other case
        // passes false.
        super.showLoadingView(true.takeIf { show && refreshLayout?.isRefreshing == false && refreshLayout?.isLoadingMore == false } ?: false)
        if (!show) {
            // Ends any pull state when loading stops, whether the request came from a pull or not.
            refreshLayout.onLoadFinished()
        }
    }

    // Checked in order: network errors set status -5, HTTP 400 shows a toast, JSON parse errors
    // empty the suggestion list, and anything else goes to the base handler. A null throwable
    // falls into the last branch.
    override fun showError(t: Throwable?) {
        when {
            t?.isNetWorkError() == true -> showStatus(-5)
            t is Http400Exception -> ToastUtils.showToast(getString(R.string.big_data_tips))
            t is JsonSyntaxException -> assoAdapter.run {
                        assoResponses.clear()
                        changeDataSet()
                    }

            else -> {
                // When the presenter reports true, the base handler runs first; then the empty
                // message is reset and status -2 is applied if the result list is empty.
                when (presenter.shouldSearchOnConditionRemoved()) {
                    true -> {
                        super.showError(t)
                        val view = emptyHolder.containerView.findViewById<TextView>(R.id.txtEmptyMessage)
                        view.text = "暂无搜索结果"
                        showStatus(-2)
                    }
                    else -> super.showError(t)
                }
            }
        }
    }

     // Forcing clears the results first, so the status always shows. Without force, the status
     // changes only when there are no rows, so existing results are never covered.
     fun showStatus(status: Int, force: Boolean = false) {
        if (force) {
            resultAdapter.clear()
        }
        statusWrapper.setCurrentStatusIf(status) {
            force || resultAdapter.isEmpty()
        }
    }


    // The trailing spaces leave room for the dropdown icon placed after the text; the click
    // listener is built with this button as its anchor.
    private fun initDocumentType(anchor: IconFontTextView) {
        anchor.run {
            text = "文书类型  "
            setIcon(6, 8, getString(R.string.icon_title_dropdown), centerVertical = true)
            singleClick(createDocumentTypeListener(this@SearchActivity, this))

        }
    }

    // Built the same way as the document type button, with its own listener factory and label.
    private fun initHearingProcedure(anchor: IconFontTextView) {
        anchor.run {
            text = "审理程序  "
            setIcon(6, 8, getString(R.string.icon_title_dropdown), centerVertical = true)
            singleClick(createHearingProcedureListener(this@SearchActivity, this))
        }
    }

    // Built the same way as the document type button, with its own listener factory and label.
    private fun initDocumentProsperity(anchor: IconFontTextView) {
        anchor.run {
            text = "文书性质  "
            setIcon(6, 8, getString(R.string.icon_title_dropdown), centerVertical = true)
            singleClick(createDocumentProsperityListener(this@SearchActivity, this))
        }
    }


    // Uses a smaller first setIcon argument than the other three buttons and opens the popup
    // filter panel through createMoreListener.
    private fun initMore(anchor: IconFontTextView) {
        anchor.run {
            text = "更多  "
            setIcon(4, 8, getString(R.string.icon_title_dropdown), centerVertical = true)
            singleClick(createMoreListener(this@SearchActivity, this))
        }
    }

    // Shows the selected value without its group prefix. With topLevelCondition.name "案由" and a
    // label "案由：合同纠纷", the text becomes "合同纠纷". The prefix uses a full-width colon and is removed
    // wherever it occurs. A null condition gives an empty text.
    fun initConditions(popWindow: RightPopWindow, anchor: TextView, condition: Quadrant<String, String, String, String>?, topLevelCondition: TopLevelCondition, callback: ((Triple<String, String, String>) -> Unit)? = null) {
        anchor.run {
            text = condition
                    ?.second
                    ?.let { it.replace(topLevelCondition.name + "：", "", false) }
                    ?: ""

            // Rebinding on each loadConditionFinish call replaces the listener, so it always holds
            // the latest condition and callback.
            singleClick(createConditionListener(this@SearchActivity, topLevelCondition, condition, callback,popWindow))
        }
    }

    // Any text left in the input becomes a label first, so a typed but unconfirmed keyword still
    // counts. With no labels at all, the search is not started.
    override fun retryRefresh() {
        editText.text.toString().trim().takeIf { it.isNotBlank() }?.let { addKeywordLabel(it, editText) }
        if (conditionAdapter.isEmpty()) {
            ToastUtils.showToast("请输入关键词")
            return
        }
        // Drops the display text from each label: ("TypeKey", "全文:合同", "1", "合同") is sent as
        // ("TypeKey", "1", "合同").
        presenter.onSearch(ArrayList(conditionAdapter.map { Triple(it.first, it.third, it.forth) }))
    }

    override fun showSearchColorState(isNotDefault: Boolean) {
        // The activated state marks the search button while a non-default search type is selected.
        iftSearch.isActivated = isNotDefault
    }

    override fun onResume() {
        super.onResume()
        // Pair compares by value, so any type other than ("1", "全文") counts as non-default; the
        // check is repeated on every resume.
        showSearchColorState(presenter.getSearchType() != Pair<String, String>("1", "全文"))
    }


    companion object {
        /**
         * Builds an explicit intent with no extras; the screen starts with no conditions.
         */
        fun getIntent(context: Context): Intent {
            return Intent(context, SearchActivity::class.java)
        }
    }

}
