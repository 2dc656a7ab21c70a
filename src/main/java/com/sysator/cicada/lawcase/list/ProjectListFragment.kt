/*
 * Shows one tab of the project list (all, starred or collaborative, chosen by the "type" argument)
 * in a RecyclerView wrapped by a StatusWrapper that swaps in loading, empty and error views.
 * Pull-to-refresh, load-more, search and filter events go to the presenter, which answers through
 * the View methods. Star changes and results from the create and detail screens are mirrored into
 * the followDatas list. When a tab becomes visible, onHiddenChanged rebuilds favourite flags from
 * followDatas so that all tabs agree.
 */
package com.sysator.cicada.lawcase.list

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.PopupWindow
import android.widget.Space
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.appsdream.nestrefresh.base.AbsRefreshLayout
import cn.appsdream.nestrefresh.base.OnPullListener
import com.google.android.material.tabs.TabLayout
import com.branezo.recyclerviewhelper.adapter.AbsAdapterWrapper
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterFragment
import com.sysator.cicada.base.provider.PermissionProvider
import com.sysator.cicada.bean.BusinessCategory
import com.sysator.cicada.bean.FilterItem
import com.sysator.cicada.bean.ProjectBean
import com.sysator.cicada.bean.ProjectVersionGuidanceBean
import com.sysator.cicada.cooperate.activity.projectdetail.ProjectDetailInterceptor
import com.sysator.cicada.isNetWorkError
import com.sysator.cicada.lawcase.create.synthesize.CreateLitigationSpecialCounselorProjectActivity
import com.sysator.cicada.lawcase.filter.FilterPopWindow
import com.sysator.cicada.lawcase.list.special.UnUpgradeFirmSpecialProjectActivity
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow
import kotlinx.android.synthetic.main.fragment_law_case_list.*

var needRefreshByCreate: Boolean = false

/**
 * Build it through newInstance so that the arguments carry mode and type; missing arguments fall
 * back to MODE_NORMAL and TYPE_ALL.
 */
class ProjectListFragment : PresenterFragment<ProjectListContract.Presenter>(), ProjectListContract.View,
    View.OnClickListener {

    /**
     * Receives the main_model value from showGuidance; while null, guidance results are dropped.
     */
    var guidanceAction: ((Int) -> Unit)? = null

    private val type by lazy { arguments?.getInt("type", TYPE_ALL) ?: TYPE_ALL }
    /**
     * Last search keyword, set by search and passed to the presenter on every visibility change.
     */
    private var keyword = ""
    /**
     * Single list adapter instance, used directly here and also reached through the wrapper via
     * findAdapter.
     */
    private val adapter by lazy {
        createAdapter(this@ProjectListFragment)
    }
    /**
     * Built on the first showFilter or replaceGroupData call, with its listeners routed back to
     * the presenter.
     */
    private val filterPopWindow by lazy { createFilterWindow() }

    override fun getLayoutId(): Int = R.layout.fragment_law_case_list

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Switched to true on the first onHiddenChanged.
        setUseLazy(false)
    }


    /**
     * Status views are registered and status -3 is selected before the wrapper becomes the
     * RecyclerView adapter, so the list opens in the loading state.
     */
    override fun initView() {
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.addItemDecoration(ProjectListItemDecoration())
        val wrapper = StatusWrapper<CacheViewHolder>()
        wrapper.client = adapter
        // -4: no project yet, offers creating one
        wrapper.addStatusView(-4, GlobeStatusViewHolder.globalSingleActionHolder2(recyclerView).apply {
            containerView.findViewById<IconFontTextView>(R.id.iftStatus)
                .setIcon(0, 70, getString(R.string.icon_no_project))
            containerView.findViewById<TextView>(R.id.txtActionMessage).text = "暂无项目，试试新建项目吧"
            containerView.findViewById<Button>(R.id.txtAction).text = "新建项目"
            // Goes through the presenter to load categories first; the sheet itself appears in
            // showCreateProjectBottomSheet.
            containerView.findViewById<Button>(R.id.txtAction).setOnClickListener { showCreateActionSheet() }
        })
        // -5: network error with retry
        wrapper.addStatusView(-5, GlobeStatusViewHolder.globalSingleActionHolder2(recyclerView).apply {
            containerView.findViewById<IconFontTextView>(R.id.iftStatus)
                .setIcon(0, 70, getString(R.string.icon_network_error))
            containerView.findViewById<TextView>(R.id.txtActionMessage).text = getString(R.string.network_error)
            containerView.findViewById<Button>(R.id.txtAction).text = getString(R.string.retry_loading)
            containerView.findViewById<Button>(R.id.txtAction).singleClick {
                // Returns to the loading view before retrying; with force false this only takes
                // effect while the list is empty.
                showStatus(-3, false)
                presenter.onRefresh()
            }
        })

        // -2: empty list
        wrapper.addStatusView(-2, GlobeStatusViewHolder.globalEmptyHolder(recyclerView).apply {
            containerView.findViewById<IconFontTextView>(R.id.iftEmpty)
                .setIcon(0, 70, getString(R.string.icon_no_project))
            containerView.findViewById<TextView>(R.id.txtEmptyMessage).text = when (type) {
                TYPE_STAR -> "暂无关注项目"
                TYPE_COLL -> "暂无合作项目"
                else -> "暂无相关项目"
            }
        })
        // -3: loading
        wrapper.addStatusView(-3, CacheViewHolder(Space(activity)))
        wrapper.setCurrentStatus(-3)
        recyclerView.adapter = wrapper
        refreshLayout.setOnLoadingListener(object : OnPullListener {
            override fun onRefresh(layout: AbsRefreshLayout) {
                presenter.onRefresh()
            }

            override fun onLoading(layout: AbsRefreshLayout) {
                // Sends the number of rows already held as the load-more count; 0 is used only
                // when no adapter is set.
                presenter.onLoadMore(recyclerView.findAdapter<AutoRefreshAdapter<*, *>>()?.itemCount ?: 0)
            }
        })

        iftFloatingAction.setIcon(0, 16, getString(R.string.icon_add))
        iftFloatingAction.singleClick { showCreateActionSheet() }
    }

    override fun showLoadingView(show: Boolean) {
        // The full-screen loader is suppressed while the pull refresh or load-more indicator is
        // already running. On hide, the refresh layout is always told loading finished, so either
        // indicator stops.
        super.showLoadingView(show && refreshLayout?.isLoadingMore == false && refreshLayout?.isRefreshing == false)
        if (!show) refreshLayout?.onLoadFinished()
    }

    override fun showError(t: Throwable?) {
        // Network failures switch to the -5 retry view, and only on an empty list because force is
        // false; other errors use the base handling.
        if (t != null && t.isNetWorkError()) {
            showStatus(-5, false)
        } else {
            super.showError(t)
        }
    }


    override fun createPresenter(): ProjectListContract.Presenter {
        return ProjectListPresenter(
            this@ProjectListFragment,
            ProjectListModule(),
            arguments?.getInt("mode", MODE_NORMAL) ?: MODE_NORMAL,
            this.type
        )
    }

    override fun showFABVisible(visible: Boolean) {
        // The button shows only when the presenter asks for it and the user holds CASE_CREATE.
        iftFloatingAction.visibility =
            if (visible && PermissionProvider.get().hasPermission("CASE_CREATE")) View.VISIBLE else View.GONE
    }

    override fun showFilterVisible(visible: Boolean) {
        // The filter icon lives in the host activity's layout, so a missing view is simply
        // skipped.
        activityOrThrowable.findViewById<IconFontTextView>(R.id.iftActionFirst)?.visibility =
            if (visible) View.VISIBLE else View.GONE
    }

    override fun showStatus(status: Int, force: Boolean) {
        val statusAdapter = recyclerView.findAdapter<StatusWrapper<*>>()
        // The status is applied only when force is set or the inner list is empty. For example,
        // showStatus(-2, false) after the last starred row is removed shows the empty view, but
        // does nothing while rows remain.
        statusAdapter?.setCurrentStatusIf(status) {
            force || (recyclerView.findAdapter<AutoRefreshAdapter<*, *>>()?.isEmpty() ?: false)
        }
    }

    override fun showRefreshList(lawCases: List<ProjectBean>) {
        // Replaces the rows after a refresh, whereas showLoadMoreList appends a page.
        recyclerView.findAdapter<ProjectListAdapter>()?.refresh(lawCases, null)
    }


    override fun showLoadMoreList(lawCases: List<ProjectBean>) {
        recyclerView.findAdapter<ProjectListAdapter>()?.addAll(lawCases)
    }

    override fun showStarStatus(projectId: String, favorite: Boolean) {
        ToastUtils.showToast(if (favorite) "项目关注成功" else "项目已取消关注", true)
        // In the starred tab the row is removed whatever the new favourite value. Other tabs keep
        // the row and update its flag and the followDatas cache.
        if (type == TYPE_STAR) {
            val projectIndex = adapter.indexOfFirst { it.id == projectId }
            // indexOfFirst returns -1 when the id is not listed; that case and any out-of-range
            // index become null, so nothing changes.
            val projectPosition = if (projectIndex < 0 || projectIndex >= adapter.size) null else projectIndex

            if (projectPosition != null) {
                val oldProjectData = adapter.get(projectPosition)
                adapter.remove(oldProjectData)
                followDatas.removeAll { it.id == projectId }
                // Shows the empty view only if that removal left the list empty.
                showStatus(-2, false)
            }
        } else {
            val projectIndex = adapter.indexOfFirst { it.id == projectId }
            val projectPosition = if (projectIndex < 0 || projectIndex >= adapter.size) null else projectIndex
            if (projectPosition != null) {
                val oldProjectData = adapter.get(projectPosition)
                oldProjectData.favorite = favorite
                if (favorite) {
                    // A project can be added here more than once, so the result of
                    // duplicateRemoval replaces followDatas before the row is written back with
                    // set.
                    followDatas.add(oldProjectData)
                } else {
                    followDatas.remove(oldProjectData)
                }
                followDatas = duplicateRemoval(followDatas)
                adapter.set(projectPosition, oldProjectData)
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful results that carry an Intent are handled.
        if (resultCode == Activity.RESULT_OK && data != null) {
            when (requestCode) {
                // Result of the create screen started with REQUEST_INPUT. After 750 ms the global
                // refresh flag is set, non-"all" tabs make the parent TabsFragment switch to tab
                // 0, the list refreshes and the new project's detail screen opens. Missing extras
                // become empty strings.
                REQUEST_INPUT -> {
                    recyclerView.postDelayed({
                        needRefreshByCreate = true
                        if (type != TYPE_ALL) {
                            with(parentFragment as TabsFragment) {
                                val tab = requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)
                                    ?: return@with
                                tab.select()
                                showFragment(0)
                            }
                        }
                        presenter.onRefresh()
                        val projectId = data.getStringExtra("projectId") ?: ""
                        val projectName = data.getStringExtra("projectName") ?: ""

                        //直接跳项目和案件详情
                        ProjectDetailInterceptor.goProjectDetailActivity(
                            activityOrThrowable,
                            projectId,
                            projectName,
                            true,
                            2
                        )
                    }, 750L)
                }
                REQUEST_REFRESH -> {
                    // Reads project_id and isFavorite, where a missing isFavorite counts as false.
                    val extra = data.extras
                    if (extra != null) {
                        val projectId = extra.getString("project_id")
                        val isFavorite = extra.getBoolean("isFavorite", false)
                        if (type == TYPE_STAR) {
                            //更新关注列表
                            if (!isFavorite) {
                                // An unstarred project is dropped from followDatas, and the
                                // starred list is then rebuilt entirely from that cache.
                                for (project in adapter) { //移除缓存
                                    if (project.id == projectId) {
                                        followDatas.remove(project)
                                    }
                                }
                            }
                            adapter.clear()
                            adapter.addAll(followDatas)
                            adapter.notifyDataSetChanged()
                        } else {
                            val records = recyclerView.findAdapter<ProjectListAdapter>()
                            // Updates every row with the matching id and keeps followDatas in
                            // step, the same way showStarStatus does.
                            records?.forEach { item ->
                                if (item.id == projectId) { //显示关注状态
                                    item.favorite = isFavorite
                                    if (isFavorite) {
                                        followDatas.add(item)
                                    } else {
                                        followDatas.remove(item)
                                    }
                                    followDatas = duplicateRemoval(followDatas)
                                    records.notifyDataSetChanged()
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onClick(view: View) {
        // Only the activity's filter icon is handled, and it asks the presenter for filter data.
        when (view.id) {
            R.id.iftActionFirst -> presenter.onGetFilter()
        }
    }

    override fun showSpecialExist(t: ArrayList<ProjectBean>?) {
        // A null or empty list hides the button and clears its listener; otherwise the click opens
        // the special-project screen with the list captured at this call.
        if (t.isNullOrEmpty()) {
            btnSpecialProject.visibility = View.GONE
            btnSpecialProject.setOnClickListener(null)
        } else {
            btnSpecialProject.visibility = View.VISIBLE
            btnSpecialProject.singleClick {
                val intent = UnUpgradeFirmSpecialProjectActivity.buildIntent(
                    requireContext(), t
                )
                startActivityWithTransition(intent)
            }
        }
    }

    override fun showCreateProjectBottomSheet(businessCategoryList: List<BusinessCategory>?) {
        val bottomActionPopupwindow = BottomActionPopupWindow(activityOrThrowable)
        val string = resources.getString(R.string.create_new_project)
        bottomActionPopupwindow.setTitle(string)
        val cancel = resources.getString(R.string.cancel)
        bottomActionPopupwindow.setCancel(cancel)
        // Items keep the category list order, so a clicked position indexes straight back into
        // businessCategoryList; a null list gives an empty sheet and clicks are ignored.
        bottomActionPopupwindow.items = arrayListOf<String>().apply {
            businessCategoryList?.let { list ->
                list.forEach {
                    add(it.name)
                }
            }
        }
        bottomActionPopupwindow.setItemCheckedListener { position ->
            businessCategoryList ?: return@setItemCheckedListener
            // Started with REQUEST_INPUT so that onActivityResult opens the new project once it is
            // created.
            startActivityWithTransition(
                CreateLitigationSpecialCounselorProjectActivity.newInstance(
                    activityOrThrowable, null, null, null,
                    businessCategoryList[position].type.toString(),
                    businessCategoryList[position].id
                ), REQUEST_INPUT
            )
        }
        bottomActionPopupwindow.show(recyclerView)

    }

    private fun showCreateActionSheet() {
        presenter.loadBusinessCategory()
    }


    override fun showFilter(
        data: List<List<FilterItem>>,
        selector: Array<FilterItem>,
        headers: Array<String>
    ) {
        filterPopWindow
            .setFilter(data, headers)
            .setSelector(selector)
            .show()
    }


    override fun replaceGroupData(groupPosition: Int, groupData: List<FilterItem>) {
        filterPopWindow.replaceGroupData(groupPosition, groupData)
    }


    /**
     * Returns this for chaining; the answer arrives later in showGuidance.
     */
    fun getGuidanceStatus(): ProjectListFragment {
        presenter.getModelPrompt()
        return this
    }

    fun putGuidance() {
        // Sends main_model with the value 1.
        presenter.putModelPrompt(ProjectVersionGuidanceBean("main_model", 1))
    }

    override fun showGuidance(t: ProjectVersionGuidanceBean?) {
        // A null bean is ignored, but a bean whose main_model is null throws at the !!.
        t?.run {
            guidanceAction?.invoke(main_model!!)
        }
    }

    override fun showGuidancePutSuccess() {

    }

    //这里是过滤框
    private fun createFilterWindow(): FilterPopWindow {
        // Dismissal, filter selection and show-more clicks are all forwarded to the presenter. The
        // show-more click asserts that childName is non-null and returns the presenter's Boolean
        // to the popup.
        return FilterPopWindow
            .newInstance(
                refreshLayout,
                true
            )
            .apply {
                setOnDismissListener(PopupWindow.OnDismissListener { presenter.onFilterWindowDismiss() })
                setFilterSelectedListener(FilterPopWindow.OnFilterSelectedListener { presenter.onClickFilter(it) })
                onFilterClickListener =
                    FilterPopWindow.OnFilterClickListener { childName, groupPos ->
                        return@OnFilterClickListener presenter.onClickShowMore(childName!!, groupPos)
                    }
            }
    }

    fun search(keyword: String) {
        this.keyword = keyword
        adapter.notifyDataSetChanged()
        iftFloatingAction.visibility = View.GONE
        // sourceId is "2" only for the collaborative tab and empty otherwise; for example, a
        // visible collaborative tab searching "abc" calls onSearch("abc", "2", true).
        presenter.onSearch(keyword, if (type == TYPE_ALL) "" else if (type == TYPE_COLL) "2" else "", !isHidden)
    }

    fun onRefresh() {
        presenter.onRefresh()

    }

    override fun onHiddenChanged(hidden: Boolean) {
        // On becoming visible, the starred tab is rebuilt from followDatas. The first time, the
        // "all" tab prepends createProjectFromDetails. In both other cases every row's favourite
        // flag is recomputed from followDatas.
        setUseLazy(true)
        if (!hidden) {
            if (type == TYPE_STAR) {
                adapter.clear()
                adapter.addAll(followDatas)
                adapter.notifyDataSetChanged()
            } else {
                if (type == TYPE_ALL && isFirst) {
                    isFirst = false
                    adapter.addAll(0, createProjectFromDetails)
                    adapter.notifyDataSetChanged()
                }
                val records = adapter
                // A row is marked as starred when any followDatas entry has its id. For example,
                // rows A and B with followDatas holding B give A false and B true.
                for (index in 0 until records.itemCount) {
                    var isStar = false
                    for (follow in 0 until followDatas.size) {
                        if (followDatas[follow].id == records[index].id) {
                            isStar = true
                        }
                    }
                    records[index].favorite = isStar
                }
                adapter.notifyDataSetChanged()
            }
            iftFloatingAction.visibility =
                if (PermissionProvider.get().hasPermission("CASE_CREATE")) View.VISIBLE else View.GONE
        }
        super.onHiddenChanged(hidden)
        // The presenter is called after the base handling, whether the fragment is being hidden or
        // shown.
        presenter.onHiddenChanged(hidden, keyword, needRefreshByCreate)
    }

    override fun onPermissionChanged() {
        super.onPermissionChanged()
        // Reapplies the CASE_CREATE check when permissions change.
        iftFloatingAction.visibility =
            if (PermissionProvider.get().hasPermission("CASE_CREATE")) View.VISIBLE else View.GONE
    }

    // Unwraps adapter wrappers until an adapter of type T is found; null when no adapter is set
    private inline fun <reified T : RecyclerView.Adapter<*>> RecyclerView.findAdapter(): T? {
        var current: RecyclerView.Adapter<*>? = this.adapter ?: return null
        // Walks down AbsAdapterWrapper layers and stops at the first T or at the first adapter
        // that is not a wrapper.
        while (current is AbsAdapterWrapper<*> && current !is T) {
            current = current.wrappedAdapter
        }
        // Throws IllegalStateException when the adapter it reaches is not a T, so the ?. at call
        // sites only covers a RecyclerView with no adapter.
        return current as? T ?: throw IllegalStateException("there are less than 1 ${T::class} instance")
    }

    /**
     * MODE and TYPE values are passed through the arguments; REQUEST_INPUT and REQUEST_REFRESH
     * select the branch in onActivityResult.
     */
    companion object {

        const val MODE_SEARCH = 1
        const val MODE_NORMAL = 2
        const val TYPE_ALL = 1
        const val TYPE_STAR = 2
        const val TYPE_COLL = 3
        const val REQUEST_INPUT = 1
        private const val REQUEST_REFRESH = 2

        /**
         * Both values go into the arguments read by type and createPresenter; mode defaults to
         * MODE_NORMAL, and type must always be given.
         */
        fun newInstance(mode: Int = MODE_NORMAL, type: Int): ProjectListFragment {
            return ProjectListFragment().apply {
                val arg = Bundle()
                arg.putInt("mode", mode)
                arg.putInt("type", type)
                this.arguments = arg
            }
        }
    }

}
