/*
 * Runs the SearchContract project search. The keyboard's search action sends the trimmed text to
 * the presenter, and pulls on the refresh layout ask for a refresh or the next page. Results
 * return through showSearchResult, which replaces the rows, and showLoadMoreList, which appends
 * them. Status views come from ProjectSearchStatusWrapper, built lazily when initView first
 * attaches the wrapper.
 */
package com.sysator.cicada.lawcase.search

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.appsdream.nestrefresh.base.AbsRefreshLayout
import cn.appsdream.nestrefresh.base.OnPullListener
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.bean.ProjectBean
import com.sysator.cicada.isNetWorkError
import com.sysator.cicada.view.refresh.RefreshLayout

/**
 * The legacy project search (SearchContract): a search from the field, further pages from the refresh
 * layout, and the status views of ProjectSearchStatusWrapper. Nothing in the app opens it (README).
 */
class ProjectSearchActivity : PresenterActivity<SearchContract.Presenter>(), SearchContract.View {

    internal val adapter = ProjectAdapter()

    /**
     * Builds the wrapper factory and invokes it at once. lazy delays this until the content view
     * exists.
     */
    private val statusWrapper by lazy { ProjectSearchStatusWrapper(this)() }

    override fun getContentViewLayoutId() = R.layout.activity_ocr_search_project

    override fun createPresenter(): SearchContract.Presenter = SearchPresenter(this, SearchModule())

    override fun initView() {
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = statusWrapper
        }
        findViewById<EditText>(R.id.editSearch).setOnEditorActionListener { v, actionId, _ ->
            (actionId == EditorInfo.IME_ACTION_SEARCH).also { if (it) presenter.onSearch(v.text.toString().trim()) }
        }
        findViewById<RefreshLayout>(R.id.refreshLayout).setOnLoadingListener(object : OnPullListener {
            override fun onRefresh(layout: AbsRefreshLayout) = presenter.onRefresh()
            // The current row count is passed as the position from which the next page continues.
            override fun onLoading(layout: AbsRefreshLayout) = presenter.onLoadMore(adapter.itemCount)
        })
        findViewById<View>(R.id.iftActionRight).setOnClickListener { onBackPressed() }
    }

    override fun showLoadingView(show: Boolean) {
        super.showLoadingView(show)
        // When loading ends, the refresh layout's pull state is finished as well.
        if (!show) findViewById<RefreshLayout>(R.id.refreshLayout).onLoadFinished()
    }

    override fun showSearchResult(beanList: List<ProjectBean>) {
        adapter.refresh(beanList)
        // The -2 empty view is chosen only when the search returned no rows.
        statusWrapper.setCurrentStatusIf(-2) { adapter.isEmpty }
    }

    override fun showLoadMoreList(beanList: List<ProjectBean>) {
        // Appending leaves the status view unchanged.
        adapter.addAll(beanList)
    }

    override fun showError(t: Throwable?) {
        // A network error with rows still shown leaves them in place. Only errors that are not
        // network errors go to the base handling.
        if (t != null && isNetWorkError(t)) statusWrapper.setCurrentStatusIf(-5) { adapter.isEmpty } else super.showError(t)
    }
}
