/*
 * Lets the user search projects by keyword and returns the chosen project's id and name to the
 * calling screen as the activity result. A search action from the keyboard calls
 * presenter.onSearch, and the presenter answers through showRefreshProjects, showError or
 * showLoadingView. Scrolling to the end calls onLoadMoreProjects, and those results arrive in
 * showLoadMoreProjects, which appends them. The RecyclerView is given statusWrapper rather than
 * the adapter, so showStatusIf can swap the list for a network-error, empty-result or blank view.
 * Both adapter and statusWrapper are built lazily, and the first use of statusWrapper in initView
 * also creates adapter.
 */
package com.sysator.cicada.tools.ocr.project.search

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.InputFilter
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Space
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import cn.appsdream.nestrefresh.base.AbsRefreshLayout
import cn.appsdream.nestrefresh.base.OnPullListener

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.branezo.recyclerviewhelper.adapter.getWrappedPosition
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.adapter.TextWatcherAdapter
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.bean.FilterItem
import com.sysator.cicada.bean.ProjectBean
import com.sysator.cicada.closeInputMethodAndClearFocus
import com.sysator.cicada.isNetWorkError
import com.sysator.cicada.lawcase.search.ProjectAdapter
import com.sysator.cicada.openInputMethod
import com.sysator.cicada.tools.ocr.project.select.SelectContract
import com.sysator.cicada.tools.ocr.project.select.SelectModule
import com.sysator.cicada.tools.ocr.project.select.SelectPresenter
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.refresh.RefreshLayout

import kotlinx.android.synthetic.main.activity_ocr_search_project.*

class OCRSearchActivity : PresenterActivity<SelectContract.Presenter>(), SelectContract.View {

    companion object {

        private const val EXTRA_SCOPE = "scope"

        private const val EXTRA_SOURCE = "source"

        /**
         * Returns the Intent rather than starting the screen, carrying scope and source as string
         * extras.
         */
        fun open(context: Context, projectScope: String, projectSource: String): Intent {
            return Intent(context, OCRSearchActivity::class.java)
                .putExtra(EXTRA_SCOPE, projectScope)
                .putExtra(EXTRA_SOURCE, projectSource)
        }

    }

    override fun createPresenter(): SelectContract.Presenter {
        return SelectPresenter(this, SelectModule())
    }

    override fun getContentViewLayoutId(): Int {
        return R.layout.activity_ocr_search_project
    }

    override fun initView() {
        // RESULT_CANCELED is set before leaving, so the caller gets an explicit cancel instead of
        // whatever result was set earlier.
        iftActionRight.setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            onBackPressed()
        }
        iftClear.setOnClickListener {
            editSearch.text = null
        }
        editSearch.hint = "搜索要上传的项目"
        editSearch.filters = arrayOf(InputFilter.LengthFilter(30))
        editSearch.inputType = EditorInfo.TYPE_CLASS_TEXT
        editSearch.setOnClickListener {
            it.openInputMethod()
        }
        // Only the search action with non-blank trimmed text is handled. Returning false for
        // anything else leaves the editor's default handling in place.
        editSearch.setOnEditorActionListener { v, actionId, _ ->
            val key = v.text.toString().trim()
            if (EditorInfo.IME_ACTION_SEARCH == actionId && key.isNotEmpty()) {
                editSearch.closeInputMethodAndClearFocus()
                presenter.onSearch(key)
                // A forced -3 clears the previous results and shows the blank Space placeholder
                // while the new search runs.
                showStatusIf(-3, true)
                true
            } else {
                false
            }
        }
        // The clear icon shows only while the field is focused and not empty. Text and focus
        // change independently, so both this watcher and the focus listener below must update it.
        editSearch.addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(s: Editable) {
                iftClear.visibility = if (editSearch.isFocused && s.isNotEmpty()) View.VISIBLE else View.GONE
            }
        })
        editSearch.setOnFocusChangeListener { _, hasFocus ->
            iftClear.visibility = if (hasFocus && editSearch.text.isNotEmpty()) View.VISIBLE else View.GONE
        }
        // Only loading more at the bottom is used, so pull-to-refresh is turned off and onRefresh
        // does nothing.
        refreshLayout.setPullRefreshEnable(false)
        refreshLayout.setOnLoadingListener(object : OnPullListener {
            override fun onLoading(listLoader: AbsRefreshLayout) {
                // Passes the number of rows already shown. For example, after 20 projects it
                // passes 20.
                presenter.onLoadMoreProjects(adapter.size)
            }

            override fun onRefresh(listLoader: AbsRefreshLayout) {

            }
        })
        recyclerView.layoutManager =
                LinearLayoutManager(this).apply {
                    isAutoMeasureEnabled = true
                }
        // The wrapper, not the adapter, is attached, so registered status views can replace the
        // rows.
        recyclerView.adapter = statusWrapper
    }

    private val adapter: ProjectAdapter by lazy {
        object : ProjectAdapter() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
                val holder = super.onCreateViewHolder(parent, viewType)
                holder.itemView.setOnClickListener {
                    //此方法兼容添加了HeaderView和FooterView的情况
                    val position = recyclerView.adapter?.getWrappedPosition(adapter, holder.adapterPosition)
                        ?.takeIf { itemCount > it && it >= 0 }
                    if (null != position) {
                        val item = get(position)
                        setResult(
                            Activity.RESULT_OK,
                            Intent()
                                .putExtra("project_id", item.id)
                                .putExtra("project_name", item.name.takeIf { it.isNotEmpty() } ?: item.number)
                        )
                        onBackPressed()
                    }
                }
                return holder
            }
        }
    }

    override fun showLoadingView(show: Boolean) {
        //隐藏上拉加载,下拉刷新的progress
        val cancelProgress =
            show && refreshLayout?.isLoadingMore == false && refreshLayout?.isRefreshing == false
        super.showLoadingView(cancelProgress)
        if (!show) {
            // When loading ends, onLoadFinished stops any load-more indicator.
            refreshLayout?.onLoadFinished()
        }
    }

    override fun showError(t: Throwable?) {
        // Network errors show the -5 view without force, so it appears only if the list is empty.
        // Other errors go to the base handling.
        if (null != t && t.isNetWorkError()) {
            showStatusIf(-5, false)
        } else {
            super.showError(t)
        }
    }

    override fun showRefreshProjects(projects: ArrayList<ProjectBean>) {
        // Replaces all rows, then shows the -2 empty view only if the new result is empty.
        adapter.refresh(projects, null)
        showStatusIf(-2, false)
    }

    override fun showFilter(
        data: List<List<FilterItem>>,
        selector: Array<String>,
        headers: Array<String>
    ) {

    }

    override fun showLoadMoreProjects(projects: ArrayList<ProjectBean>) {
        // Appends a page and leaves the status view unchanged.
        adapter.addAll(projects)
    }

    // Each status code is tied to its own view: -5 for the network error, -2 for the customised
    // empty result, and -3 for an empty Space.
    private val statusWrapper: StatusWrapper<CacheViewHolder> by lazy {
        StatusWrapper<CacheViewHolder>().apply {
            setClient(adapter)
            addStatusView(
                -5,
                GlobeStatusViewHolder.globalNetworkError(recyclerView)
            )
            addStatusView(
                -2,
                GlobeStatusViewHolder.globalEmptyHolder(recyclerView).apply {
                    containerView.findViewById<IconFontTextView>(R.id.iftEmpty).setIcon(
                        0,
                        70,
                        R.string.icon_no_search_result
                    )
                    containerView.findViewById<TextView>(R.id.txtEmptyMessage).text = "没有搜索到相关项目~"
                    containerView.findViewById<TextView>(R.id.txtEmptyMessage2).apply {
                        visibility = View.VISIBLE
                        text = "请输入正确的项目名称或前\n往“项目>新建”后再进行操作"
                    }
                }
            )
            addStatusView(-3, CacheViewHolder(Space(this@OCRSearchActivity)))
        }
    }

    override fun showStatusIf(status: Int, force: Boolean) {
        // With force, the rows are cleared and the status always applies. Without force, the
        // status applies only when the adapter is empty. For example, showStatusIf(-2, false) with
        // 5 rows leaves the list visible.
        if (force) {
            adapter.clear()
        }
        statusWrapper.setCurrentStatusIf(status) { force || adapter.isEmpty() }
    }

    override fun onResume() {
        super.onResume()
        // The keyboard is reopened 500 ms after each resume, through a post on the field.
        editSearch.postDelayed({
            editSearch.openInputMethod()
        }, 500)
    }

}
