/*
 * Shows a paged list of projects for one ProjectFilter, with an optional statistics panel above
 * it. Adapters nest as StatusWrapper, then HeaderAndFooterWrapper, then ProjectListAdapter, so the
 * status view, the no-more footer and the rows are all drawn in one RecyclerView. Pull-to-refresh,
 * load-more, retry, filter changes and link results all call ProjectListPresenter with the filter
 * and projectState. The presenter answers through refreshData, addMoreData, showError,
 * showLoadingView and showGroupStatistics. Those callbacks set the status view, the footer and
 * whether load-more is enabled. initView must run before any load, because it reads the filter
 * from the arguments.
 */
package com.sysator.cicada.cooperate.activity.projectlist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.appsdream.nestrefresh.base.AbsRefreshLayout
import cn.appsdream.nestrefresh.base.OnPullListener
import com.branezo.recyclerviewhelper.adapter.AbsAdapterWrapper
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.HeaderAndFooterWrapper
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterFragment
import com.sysator.cicada.cooperate.activity.projectdetail.ProjectDetailInterceptor
import com.sysator.cicada.cooperate.activity.projecttab.ProjectTabFragment
import com.sysator.cicada.cooperate.entity.GroupStatisticsResponse
import com.sysator.cicada.cooperate.entity.ProjectFilter
import com.sysator.cicada.cooperate.entity.RecordListResponse
import com.sysator.cicada.cooperate.entity.event.RefreshGroupEvent
import com.sysator.cicada.cooperate.net.ProjectRecordBean
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.CicadaEventBus
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.refresh.RefreshLayout
import kotlinx.android.synthetic.main.fragment_cooperate_project_list.*

class ProjectListFragment : PresenterFragment<ProjectListPresenter>(), ProjectListContract.View {

    // Public and mutable, so a parent can change it before calling onFilterChange. Every load
    // passes this instance, and when it is null no load happens.
    var filter: ProjectFilter? = null

    private var groupStatistics: GroupStatisticsResponse? = null

    // Each argument-backed value is read from arguments once, on first access, and then cached. A
    // missing bundle falls back to false or 0.
    private val showStatistics: Boolean by lazy {
        arguments?.getBoolean(SHOW_STATISTICS) ?: false
    }

    private val adapter: ProjectListAdapter by lazy {
        ProjectListAdapter()
    }

    private val showCreate: Boolean by lazy {
        arguments?.getBoolean(SHOW_CREATE_ACTION_WHEN_EMPTY) ?: false
    }

    private val fromSearch: Boolean by lazy {
        arguments?.getBoolean(FROM_SEARCH) ?: false
    }

    private val myIndex: Int by lazy {
        arguments?.getInt(MY_INDEX) ?: 0
    }

    private val projectState: Int by lazy {
        arguments?.getInt(PROJECT_STATUS) ?: 0
    }

    // Status views: -4 empty with create action, -5 network error with retry, -3 loading, -2 empty
    private val statusWrapper: StatusWrapper<CacheViewHolder> by lazy {
        val statusWrapper = StatusWrapper<CacheViewHolder>()
        statusWrapper.client = footer
        val single3 = GlobeStatusViewHolder.globalSingleActionHolder3(rvProject)
        single3.containerView.findViewById<IconFontTextView>(R.id.iftStatus).setIcon(
                0, 70, getString(R.string.icon_no_project)
        )
        single3.containerView.findViewById<TextView>(R.id.txtActionMessage).text = "暂无项目，试试新建项目吧"
        single3.containerView.findViewById<Button>(R.id.txtAction).text = "新建项目"
        // Creating a project is handed to the parent, and this only happens when the parent is a
        // ProjectTabFragment. Otherwise the button does nothing.
        single3.containerView.findViewById<Button>(R.id.txtAction).setOnClickListener {
            val parentFragment = parentFragment
            if (parentFragment is ProjectTabFragment) {
                parentFragment.fetchProjectScopeForCreateProject()
            }
        }
        statusWrapper.addStatusView(-4, single3)

        val singleActionHolder3 = GlobeStatusViewHolder.globalSingleActionHolder2(rvProject)
        singleActionHolder3.containerView.findViewById<IconFontTextView>(R.id.iftStatus).setIcon(
                0, 70, getString(R.string.icon_network_error)
        )
        singleActionHolder3.containerView.findViewById<TextView>(R.id.txtActionMessage).text = getString(
                R.string.network_error
        )
        singleActionHolder3.containerView.findViewById<Button>(R.id.txtAction).text = getString(
                R.string.retry_loading
        )
        // A retry shows loading without forcing it and drops the no-more footer. It then reloads
        // the list, and also the statistics if the panel is shown and groupStatistics is still
        // null.
        singleActionHolder3.containerView.findViewById<Button>(R.id.txtAction).singleClick {
            showStatus(-3, false)
            removeFooter()
            filter?.apply {
                presenter.loadProject(this, projectState)
                if (showStatistics && groupStatistics == null) {
                    presenter.loadGroupStatistics(this.groupId)
                }
            }
        }
        statusWrapper.addStatusView(-5, singleActionHolder3)

        statusWrapper.addStatusView(-3, GlobeStatusViewHolder.globalLoadingHolder(rvProject))
        val holder = GlobeStatusViewHolder.globalEmptyHolder(rvProject)
        (holder.containerView.findViewById<View>(R.id.iftEmpty) as IconFontTextView).setIcon(
                0,
                70,
                if (arguments?.getBoolean(SHOW_SEARCH_ICON) == true) R.string.icon_no_search_result
                else R.string.icon_no_project
        )
        // A null or missing EMPTY_MESSAGE argument falls back to the built-in text.
        holder.containerView.findViewById<TextView>(R.id.txtEmptyMessage).text =
                arguments?.getString(EMPTY_MESSAGE) ?: "没有搜索到相关项目哦！"

        statusWrapper.addStatusView(-2, holder)
        statusWrapper.currentStatus = when {
            filter?.initLoad != true -> {
                -2
            }
            else -> {
                -3
            }
        }
        statusWrapper
    }

    // Sits between the status view and the rows and owns only the FOOTER_NO_MORE footer.
    private val footer: HeaderAndFooterWrapper<CacheViewHolder> by lazy {
        val headerAndFooterWrapper = HeaderAndFooterWrapper<CacheViewHolder>()
        headerAndFooterWrapper.client = adapter
        headerAndFooterWrapper
    }

    override fun createPresenter(): ProjectListPresenter {
        return ProjectListPresenter(this, ProjectListModule())
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_cooperate_project_list
    }

    // The registration here is paired with the unregistration in onDestroy, so the bus holds this
    // fragment only while the fragment exists.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CicadaEventBus.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        CicadaEventBus.unregister(this)
    }

    // Applies a status only through setCurrentStatusIf, and the predicate is true when necessary
    // is set or the innermost AutoRefreshAdapter reports isEmpty. With necessary false, a
    // non-empty list blocks the change. If rvProject has no adapter yet, nothing happens. If the
    // chain lacks either wrapper type, it throws IllegalStateException.
    private fun showStatus(status: Int, necessary: Boolean) {
        // Unwrap the adapter chain until the StatusWrapper is reached
        val statusWrapper = rvProject.adapter?.let {
            var wrapped: RecyclerView.Adapter<*>? = it
            // rvProject.adapter is the statusWrapper itself, so this loop normally stops on its
            // first check.
            while (wrapped is AbsAdapterWrapper<*> && wrapped !is StatusWrapper<*>) {
                wrapped = wrapped.wrappedAdapter
            }
            @Suppress("UNCHECKED_CAST")
            wrapped as? StatusWrapper<CacheViewHolder>
                    ?: throw IllegalStateException("there are less than 1 ${StatusWrapper::class} instance")
        }
        statusWrapper?.apply {
            setCurrentStatusIf(status) {
                (necessary ||
                        (rvProject.adapter?.let {
                            var wrapped: RecyclerView.Adapter<*>? = it
                            // Walks past StatusWrapper and HeaderAndFooterWrapper through
                            // wrappedAdapter to reach the data adapter whose emptiness is tested.
                            while (wrapped is AbsAdapterWrapper<*> && wrapped !is AutoRefreshAdapter<*, *>) {
                                wrapped = (wrapped as AbsAdapterWrapper<*>).wrappedAdapter
                            }
                            (wrapped as? AutoRefreshAdapter<*, *>
                                    ?: throw IllegalStateException("there are less than 1 ${AutoRefreshAdapter::class} instance"))
                                    .isEmpty()
                        } ?: false))
            }
        }
    }

    override fun initView() {
        filter = arguments?.getParcelable(PROJECT_FILTER)
        // A row tap opens the detail screen with the request code 20010.
        adapter.block = {
            ProjectDetailInterceptor.goProjectDetailActivity(requireContext(), it.projectId, it.projectName, true, 20010)
        }
        rvProject.layoutManager = LinearLayoutManager(rvProject.context)
        // Attaching statusWrapper here first forces the lazy chain to be built, after filter has
        // been read above.
        rvProject.adapter = statusWrapper
        refreshLayout.setOnLoadingListener(object : OnPullListener {
            // Unless opened from search, a refresh broadcasts RefreshGroupEvent with myIndex and
            // the groupId, or an empty string when there is no filter. It then reloads page one
            // and re-enables load-more, because a previous page may have disabled it.
            override fun onRefresh(listLoader: AbsRefreshLayout) {
                if (!fromSearch) {
                    CicadaEventBus.send(RefreshGroupEvent(filter?.groupId ?: "", myIndex))
                }
                filter?.apply {
                    presenter.loadProject(this, projectState)
                    refreshLayout.setPullLoadEnable(true)
                    if (showStatistics && groupStatistics == null) {
                        presenter.loadGroupStatistics(this.groupId)
                    }
                }
            }

            override fun onLoading(listLoader: AbsRefreshLayout) {
                filter?.apply {
                    presenter.onLoadMore(this, projectState)
                }
            }
        })
        // Without initLoad, nothing loads and both pull gestures are switched off. The list stays
        // empty until onFilterChange.
        if (filter?.initLoad == true) {
            filter?.apply {
                presenter.loadProject(this, projectState)
            }
        } else {
            refreshLayout.setPullRefreshEnable(false)
            refreshLayout.setPullLoadEnable(false)
        }
        filter?.apply {
            if (!initLoad) {
                // INVISIBLE keeps the layout space, and onFilterChange makes the view visible
                // again.
                refreshLayout.visibility = View.INVISIBLE
            }
        }

        if (showStatistics) {
            flStatistics.visibility = View.VISIBLE
            // The statistics request goes out even when filter is null, in which case it passes a
            // null groupId.
            presenter.loadGroupStatistics(filter?.groupId)
        } else {
            flStatistics.visibility = View.GONE
        }
    }

    override fun showError(t: Throwable?) {
        super.showError(t)
        // A failed load shows the network-error view with retry, but only if the list is empty.
        showStatus(-5, false)
    }

    // Ends any pull animation first, then returns early when the response or its records are null.
    // Load-more is judged by total against the adapter size, with a missing total counted as 0.
    // For example, total 25 with 20 rows removes the footer and enables load-more. Total 8 with 8
    // rows disables it and shows no footer, since 8 is not above 10. Total 30 with 30 rows adds
    // the no-more footer.
    override fun refreshData(t: RecordListResponse?) {
        refreshLayout.onLoadFinished()
        adapter.refresh(t?.records ?: return, null)
        // The empty status is requested after the rows are replaced, so the isEmpty check in
        // showStatus sees the new data.
        if (showCreate) {
            showStatus(-4, false)
        } else {
            showStatus(-2, false)
        }
        if ((t.total ?: 0) <= adapter.size()) {
            refreshLayout.setPullLoadEnable(false)
            if (adapter.size() > 10) {
                addNoMoreFooter()
            } else {
                removeFooter()
            }
        } else {
            removeFooter()
            refreshLayout.setPullLoadEnable(true)
        }
    }

    // Safe calls on refreshLayout let this run when the synthetic view is null. The full-list
    // loading status appears only when no pull refresh or load-more is in progress, because
    // otherwise the pull indicator already shows progress.
    override fun showLoadingView(show: Boolean) {
        super.showLoadingView(show)
        if (!show) {
            refreshLayout?.onLoadFinished()
        }
        if (show) {
            if (refreshLayout?.isLoadingMore == false && refreshLayout?.isRefreshing == false) {
                showStatus(-3, false)
            }
        }
    }

    // Both adding and removing use the FOOTER_NO_MORE key, so one key identifies this footer in
    // the wrapper.
    private fun addNoMoreFooter() {
        footer.addFooter(
                FOOTER_NO_MORE,
                CacheViewHolder(
                        LayoutInflater.from(requireContext())
                                .inflate(R.layout.footer_no_more_project, rvProject, false)
                )
        )
    }

    private fun removeFooter() {
        footer.removeFooter(FOOTER_NO_MORE)
    }

    // Appends a page after ending the load-more animation, and a null response or records list
    // returns early. Unlike refreshData, the no-more footer is added whenever total is reached,
    // whatever the size. A missing total counts as 0, which always ends paging.
    override fun addMoreData(t: RecordListResponse?) {
        refreshLayout.onLoadFinished()
        adapter.addAll(t?.records ?: return)
        if ((t.total ?: 0) <= adapter.size()) {
            refreshLayout.setPullLoadEnable(false)
            addNoMoreFooter()
        } else {
            removeFooter()
            refreshLayout.setPullLoadEnable(true)
        }
    }

    override fun onSimpleProjectLoaded(t: ArrayList<ProjectRecordBean>?) {

    }

    // After projects are linked or unlinked, the list is reloaded from page one with the current
    // filter.
    override fun linkSuccess() {
        filter?.apply {
            presenter.loadProject(this, projectState)
        }
    }

    // A null response or a null count clears that field to an empty string.
    override fun showGroupStatistics(t: GroupStatisticsResponse?) {
        tvTotalCountValue.text = t?.totalCount?.toString() ?: ""
        tvPreCountValue.text = t?.preparativeCount?.toString() ?: ""
        tvRunningCountValue.text = t?.runningCount?.toString() ?: ""
        tvApprovalCountValue.text = t?.approvingCount?.toString() ?: ""
        tvStoppedCountValue.text = t?.abortCount?.toString() ?: ""
    }

    // Reveals the list that was hidden when initLoad was false, then reloads with the current
    // filter and status. When filter is null, nothing is loaded.
    fun onFilterChange() {
        if (filter?.initLoad == false && refreshLayout.visibility != View.VISIBLE) {
            refreshLayout.visibility = View.VISIBLE
        }
        filter?.apply {
            presenter.loadProject(this, projectState)
        }
    }

    fun linkProject(add: ArrayList<String>, delete: ArrayList<String>) {
        // The group id may be null when filter is null.
        presenter.linkProject(filter?.groupId, add, delete)
    }

    companion object {

        const val FOOTER_NO_MORE = 1000

        const val PROJECT_FILTER = "project_filter"

        private const val SHOW_CREATE_ACTION_WHEN_EMPTY =
            "SHOW_CREATE_ACTION_WHEN_EMPTY"

        private const val EMPTY_MESSAGE = "empty_message"

        private const val SHOW_SEARCH_ICON = "show_search_icon"

        private const val FROM_SEARCH = "from_search"

        private const val SHOW_STATISTICS = "show_statistics"

        private const val MY_INDEX = "my_index"

        private const val PROJECT_STATUS = "PROJECT_STATUS"

        /**
         * Packs every option into the arguments bundle, which the lazy fields and initView read
         * back. A null projectStatus is stored as 0, the same value projectState falls back to
         * when the key is missing.
         */
        fun newInstance(
            filter: ProjectFilter?,
            showCreateActionWhenEmpty: Boolean = false,
            emptyMessage: String,
            showSearchIcon: Boolean = false,
            fromSearch: Boolean = false,
            myIndex: Int = 0,
            showStatistics: Boolean = false,
            projectStatus: Int? = null
        ): ProjectListFragment {
            val args = Bundle()
            args.putParcelable(PROJECT_FILTER, filter)
            args.putBoolean(SHOW_CREATE_ACTION_WHEN_EMPTY, showCreateActionWhenEmpty)
            args.putString(EMPTY_MESSAGE, emptyMessage)
            args.putBoolean(SHOW_SEARCH_ICON, showSearchIcon)
            args.putBoolean(FROM_SEARCH, fromSearch)
            args.putBoolean(SHOW_STATISTICS, showStatistics)
            args.putInt(MY_INDEX, myIndex)
            args.putInt(PROJECT_STATUS, projectStatus ?: 0)
            val fragment = ProjectListFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
