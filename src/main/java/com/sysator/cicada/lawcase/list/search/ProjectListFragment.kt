/*
 * Shows a searchable list of projects for one of three tabs (all, starred, cooperative), chosen by
 * the "type" argument, and passes user actions to a ProjectListContract presenter. The presenter
 * calls back into the show* methods, which update the list adapter, which sits inside a
 * StatusWrapper. The StatusWrapper swaps in full-screen status views: -2 for empty, -3 for a blank
 * placeholder, -4 for no projects, and -5 for a network error. Favorite changes are kept in the
 * shared searchFollowDatas collection, so the starred tab and the other tabs stay in sync when
 * detail results return or a tab becomes visible again. A search keyword must be set before
 * pull-to-refresh and load-more are enabled.
 */
package com.sysator.cicada.lawcase.list.search

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.Space
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.appsdream.nestrefresh.base.AbsRefreshLayout
import cn.appsdream.nestrefresh.base.OnPullListener

import com.branezo.recyclerviewhelper.adapter.AbsAdapterWrapper
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterFragment
import com.sysator.cicada.bean.FilterItem
import com.sysator.cicada.bean.ProjectBean
import com.sysator.cicada.cooperate.activity.projectdetail.ProjectDetailInterceptor
import com.sysator.cicada.isNetWorkError
import com.sysator.cicada.lawcase.filter.FilterPopWindow
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow

import kotlinx.android.synthetic.main.fragment_law_case_list.*

/**
 * 沿包装链查找指定类型的 Adapter；未设置 Adapter 时返回 null，包装链中不存在该类型时抛出异常
 */
private inline fun <reified T : RecyclerView.Adapter<*>> RecyclerView.findAdapter(): T? {
    // Returns null only when the RecyclerView has no adapter at all; otherwise the chain is walked
    // until a T or a non-wrapper is reached.
    var current: RecyclerView.Adapter<*> = adapter ?: return null
    // Stops as soon as T is found, so asking for a wrapper type returns that wrapper rather than
    // its inner adapter.
    while (current is AbsAdapterWrapper<*> && current !is T) {
        current = current.wrappedAdapter
    }
    // If the chain ends at an adapter that is not T, this throws instead of returning null, so
    // callers' ?. only covers the no-adapter case.
    return current as? T ?: throw IllegalStateException("there are less than 1 ${T::class} instance")
}

class ProjectListFragment : PresenterFragment<ProjectListContract.Presenter>(), ProjectListContract.View,
    View.OnClickListener {
    override fun getLayoutId(): Int = R.layout.fragment_law_case_list

    /**
     * Set to true each time a search or refresh request is issued; onHiddenChanged uses it to show
     * the empty status only after a search has actually run.
     */
    private var clickSearch = false

    private var needRefreshByCreate = false

    /**
     * Falls back to TYPE_ALL when there are no arguments or no "type" key.
     */
    internal val type: Int by lazy { arguments?.getInt("type", TYPE_ALL) ?: TYPE_ALL }

    /**
     * Holds the last keyword passed to search; retry, pull-refresh and onHiddenChanged all reuse
     * it.
     */
    private var keyword = ""

    /**
     * This is the innermost list adapter; initView wraps it in a StatusWrapper, so
     * recyclerView.adapter is the wrapper, not this object.
     */
    internal val adapter by lazy { createProjectListAdapter(this) }

    /**
     * Built on first use, anchored to refreshLayout, so it must not be touched before the view
     * exists.
     */
    private val filterPopWindow by lazy { createFilterWindow() }

    companion object {
        private const val REQUEST_REFRESH = 0x02


        /**
         * 类型值为 ALL 时为所有页面
         */
        const val TYPE_ALL = 0x01

        /**
         * 类型值为 STAR 时为关注页面
         */
        const val TYPE_STAR = 0x02

        /**
         * 类型值为 COLL 时为合作页面
         */
        const val TYPE_COLL = 0x03

        /**
         * 正常模式，默认模式
         */
        const val MODE_NORMAL = 0x02

        /**
         * 模式值为 SEARCH 时表示为搜索模式
         */
        const val MODE_SEARCH = 0x01

        /**
         * 请求码值为 INPUT 时表示请求录入案件页面
         */
        const val REQUEST_INPUT = 0x01

        /**
         * Because mode has a default but type does not, callers that skip mode must pass type by
         * name.
         */
        fun newInstance(mode: Int = MODE_NORMAL, type: Int): ProjectListFragment {
            val fragment = ProjectListFragment()
            val bundle = Bundle()
            bundle.putInt("mode", mode)
            bundle.putInt("type", type)
            fragment.arguments = bundle

            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Turns lazy mode off for the first creation; onHiddenChanged turns it back on for later
        // visibility changes.
        setUseLazy(false)
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        val layoutManager = LinearLayoutManager(activity)
        recyclerView.layoutManager = layoutManager
        recyclerView.addItemDecoration(ProjectListItemDecoration())
        val adapter = StatusWrapper<CacheViewHolder>()
        adapter.setClient(this.adapter)
        // Status -4 is the "no projects" view, whose button opens the same create sheet as the
        // floating button.
        val noProjectStatusView = GlobeStatusViewHolder.globalSingleActionHolder2(recyclerView)
        noProjectStatusView.containerView.findViewById<IconFontTextView>(R.id.iftStatus).setIcon(0, 70, getString(R.string.icon_no_project))
        noProjectStatusView.containerView.findViewById<TextView>(R.id.txtActionMessage).text = "暂无项目，试试新建项目吧"
        noProjectStatusView.containerView.findViewById<Button>(R.id.txtAction).text = "新建项目"
        noProjectStatusView.containerView.findViewById<Button>(R.id.txtAction).setOnClickListener {
            showCreateActionSheet()
        }
        adapter.addStatusView(-4, noProjectStatusView)

        val networkBadStatusView = GlobeStatusViewHolder.globalSingleActionHolder2(recyclerView)
        networkBadStatusView.containerView.findViewById<IconFontTextView>(R.id.iftStatus).setIcon(0, 70, getString(R.string.icon_network_error))
        networkBadStatusView.containerView.findViewById<TextView>(R.id.txtActionMessage).text = getString(R.string.network_error)
        networkBadStatusView.containerView.findViewById<Button>(R.id.txtAction).text = getString(R.string.retry_loading)
        networkBadStatusView.containerView.findViewById<Button>(R.id.txtAction).singleClick {
            // Switches to the blank -3 placeholder before retrying; since force is false, this
            // only takes effect while the list is empty.
            showStatus(-3, false)
            clickSearch = true
            // The second argument maps the tab to a filter value: TYPE_COLL sends "2", and
            // TYPE_STAR and TYPE_ALL both send "".
            presenter.onSearch(keyword, if (type == TYPE_STAR) "" else if (type == TYPE_COLL) "2" else "", !isHidden)
        }
        adapter.addStatusView(-5, networkBadStatusView)

        val emptyStatusView = GlobeStatusViewHolder.globalEmptyHolder(recyclerView)
        emptyStatusView.containerView.findViewById<IconFontTextView>(R.id.iftEmpty).setIcon(0, 70, getString(R.string.icon_no_project))
        emptyStatusView.containerView.findViewById<TextView>(R.id.txtEmptyMessage).text = when (type) {
            TYPE_ALL -> "暂无相关项目"
            TYPE_COLL -> "暂无合作项目"
            TYPE_STAR -> "暂无关注项目"
            else -> "暂无相关项目"
        }
        adapter.addStatusView(-2, emptyStatusView)
        // Status -3 is an empty Space, used as a blank screen. It is set as the initial status so
        // that nothing shows before the first result.
        adapter.addStatusView(-3, CacheViewHolder(Space(activity)))
        adapter.setCurrentStatus(-3)

        recyclerView.adapter = adapter
        refreshLayout.setOnLoadingListener(object : OnPullListener {
            override fun onRefresh(listLoader: AbsRefreshLayout) {
                clickSearch = true
                // Clears the inner list before requesting, so the next result replaces the rows
                // instead of appending to them.
                this@ProjectListFragment.adapter.clear()
                presenter.onSearch(keyword, if (type == TYPE_STAR) "" else if (type == TYPE_COLL) "2" else "", !isHidden)
            }

            override fun onLoading(listLoader: AbsRefreshLayout) {
                // Passes the current item count of the AutoRefreshAdapter in the chain as the
                // load-more offset, or 0 if none is found.
                presenter.onLoadMore(recyclerView.findAdapter<AutoRefreshAdapter<*, *>>()?.itemCount ?: 0)
            }
        })

        iftFloatingAction.setIcon(0, 16, getString(R.string.icon_add))
        iftFloatingAction.singleClick { showCreateActionSheet() }

        // With an empty keyword, pull-refresh and load-more start disabled until a result arrives.
        setPullState(needSearchBarGone = keyword.isEmpty())
    }

    /**
     * The flag is inverted: passing true disables both pull gestures, and passing false enables
     * them.
     */
    private fun setPullState(needSearchBarGone: Boolean) {
        refreshLayout.setPullRefreshEnable(needSearchBarGone.not())
        refreshLayout.setPullLoadEnable(needSearchBarGone.not())
    }

    override fun createPresenter(): ProjectListContract.Presenter {
        return ProjectListPresenter(this, ProjectListModule(), arguments?.getInt("mode", MODE_NORMAL) ?: MODE_NORMAL, type)
    }

    override fun showLoadingView(show: Boolean) {
        // Hides the central loading view while a pull-refresh or load-more is running, so only one
        // indicator shows; a null refreshLayout also counts as not visible.
        val visible =
            show && refreshLayout?.isLoadingMore() == false && refreshLayout?.isRefreshing() == false

        super.showLoadingView(visible)

        if (!show) {
            // Ends any pull-refresh or load-more animation when loading finishes, whether it
            // succeeded or failed.
            refreshLayout?.onLoadFinished()
        }
    }

    override fun showError(t: Throwable?) {
        // Disables pull gestures after an error, so the user retries through the error view's
        // button.
        setPullState(true)

        if (t != null && t.isNetWorkError()) {
            // Network errors show the -5 retry view, but only when the list is empty; other errors
            // go to the base class handling.
            showStatus(-5, false)
        } else {
            super.showError(t)
        }
    }

    override fun showStatus(status: Int, force: Boolean) {
        // Changes the status only when force is true or the inner list is empty; for example, a
        // request for -2 while rows are shown is ignored.
        recyclerView.findAdapter<StatusWrapper<*>>()?.setCurrentStatusIf(status) {
            force || recyclerView.findAdapter<AutoRefreshAdapter<*, *>>()?.isEmpty() == true
        }
    }

    override fun showRefreshList(lawCases: List<ProjectBean>) {
        setPullState(false)
        // A refresh result replaces all rows; a load-more result is appended instead.
        recyclerView.findAdapter<ProjectListAdapter>()?.refresh(lawCases, null)
    }

    override fun showLoadMoreList(lawCases: List<ProjectBean>) {
        setPullState(false)
        recyclerView.findAdapter<ProjectListAdapter>()?.addAll(lawCases)
    }

    override fun showFABVisible(visible: Boolean) {
        iftFloatingAction.visibility = if (visible) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    override fun showFilterVisible(visible: Boolean) {
        // The filter icon belongs to the host activity's layout, not this fragment's; ?. covers
        // hosts that lack that view.
        val iftFilter = activityOrThrowable.findViewById<IconFontTextView>(R.id.iftActionFirst)
        iftFilter?.visibility = if (visible) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK results are handled; a canceled create or detail screen leaves the list
        // unchanged.
        when (resultCode) {
            Activity.RESULT_OK -> when (requestCode) {
                REQUEST_INPUT -> {
                    data?.let {
                        // Waits 750 ms, then refreshes and opens the new project's detail screen
                        // with REQUEST_REFRESH, so the result of the detail screen comes back
                        // through the branch below.
                        recyclerView.postDelayed({
                            needRefreshByCreate = type == TYPE_ALL
                            presenter.onRefresh()
                            ProjectDetailInterceptor.goProjectDetailActivity(activityOrThrowable,
                                it.getStringExtra("projectId") ?: "",
                                it.getStringExtra("projectName") ?: "",
                                true, REQUEST_REFRESH)
                        }, 750)
                    }
                }
                REQUEST_REFRESH -> {
                    data?.let {
                        val extras = it.extras
                        if (extras != null) {
                            val id = extras.getString("project_id")
                            val isFavorite = extras.getBoolean("isFavorite", false)
                            if (type == TYPE_STAR) {
                                // On the starred tab, a project that was unfollowed in the detail
                                // screen is dropped from searchFollowDatas. The list is then
                                // always rebuilt from that collection.
                                if (!isFavorite) {
                                    adapter.forEach { bean ->
                                        if (bean.id == id) {
                                            searchFollowDatas.remove(bean)
                                        }
                                    }
                                }
                                adapter.run {
                                    clear()
                                    addAll(searchFollowDatas)
                                    notifyDataSetChanged()
                                }
                            } else {
                                // On other tabs, the matching row's flag is updated in place, and
                                // searchFollowDatas is updated to match; the result of
                                // duplicateRemoval replaces it.
                                val projectListAdapter = recyclerView.findAdapter<ProjectListAdapter>()
                                projectListAdapter?.forEach { bean ->
                                    if (bean.id == id) {
                                        bean.isFavorite = isFavorite
                                        if (isFavorite) {
                                            searchFollowDatas.add(bean)
                                        } else {
                                            searchFollowDatas.remove(bean)
                                        }
                                        searchFollowDatas = duplicateRemoval(searchFollowDatas)
                                        projectListAdapter.notifyDataSetChanged()
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Only the menu icon is handled here; the presenter answers through showFilter.
            R.id.iftActionMenu -> presenter.onGetFilter()
        }
    }

    private fun showCreateActionSheet() {
        val popupWindow = BottomActionPopupWindow(activityOrThrowable)
        popupWindow.setTitle("新建项目")
        popupWindow.setCancel("取消")
        popupWindow.setItems(arrayListOf("新建诉讼项目", "新建专项项目", "新建顾问项目"))
        popupWindow.setItemCheckedListener(ShowCreateActionSheetItemChecked)
        popupWindow.show(recyclerView)
    }

    override fun showFilter(data: List<List<FilterItem>>, selector: Array<FilterItem>, headers: Array<String>) {
        filterPopWindow
            .setFilter(data, headers)
            .setSelector(selector)
            .show()
    }

    /**
     * Closing the window and choosing a filter both go to the presenter, which decides whether to
     * search again.
     */
    private fun createFilterWindow(): FilterPopWindow = FilterPopWindow.newInstance(refreshLayout).apply {
        setOnDismissListener { presenter.onFilterWindowDismiss() }
        setFilterSelectedListener(object : FilterPopWindow.OnFilterSelectedListener {
            override fun onFilterSelected(filter: Array<FilterItem>) {
                presenter.onClickFilter(filter)
            }
        })
    }

    override fun showStarStatus(projectId: String, favorite: Boolean) {
        ToastUtils.showToast(if (favorite) "项目关注成功" else "项目已取消关注", true)
        // indexOfFirst returns -1 when no row has this id, and the range check below then skips
        // all changes.
        val index = adapter.indexOfFirst { it.id == projectId }
        if (index in 0 until adapter.size) {
            if (type == TYPE_STAR) {
                val bean = adapter[index]
                adapter.remove(bean)
                searchFollowDatas.remove(bean)
                // The starred tab drops the row entirely; the empty status shows only if this
                // removed the last row.
                showStatus(-2, false)
            } else {

                val bean = adapter[index]
                bean.isFavorite = favorite
                if (favorite) {
                    searchFollowDatas.add(bean)
                } else {
                    searchFollowDatas.remove(bean)
                }
                searchFollowDatas = duplicateRemoval(searchFollowDatas)
                // Stores the same bean back at its index so the adapter sees an item change.
                adapter[index] = bean
            }
        }
    }

    fun search(keyword: String) {
        this.keyword = keyword
        adapter.clear()
        clickSearch = true
        // Hides the floating create button while search results are shown.
        iftFloatingAction.visibility = View.GONE
        presenter.onSearch(keyword, if (type == TYPE_STAR) "" else if (type == TYPE_COLL) "2" else "", !isHidden)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        setUseLazy(true)
        if (!hidden) {
            if (type == TYPE_STAR) {
                // The starred tab always rebuilds from searchFollowDatas, so follows made on other
                // tabs appear when it becomes visible.
                adapter.clear()
                adapter.addAll(searchFollowDatas)
                adapter.notifyDataSetChanged()

                // The empty view shows only after a keyword search was run and the rebuilt list is
                // empty.
                if (keyword.isNotEmpty() && clickSearch) {
                    showStatus(-2, false)
                }
            } else {
                // For other tabs, each row's flag is recomputed by id membership in
                // searchFollowDatas. For example, rows a and b with follows [b] give a false and b
                // true.
                for (i in 0 until adapter.itemCount) {
                    var isDifference = false
                    for (j in 0 until searchFollowDatas.size) {
                        if (searchFollowDatas[j].id == adapter[i].id) {
                            isDifference = true
                        }
                    }
                    adapter[i].isFavorite = isDifference
                }
                adapter.notifyDataSetChanged()
            }
        }
        super.onHiddenChanged(hidden)
        // The presenter is told about the change after the base class, along with the current
        // keyword.
        presenter.onHiddenChanged(hidden, keyword)
    }
}
