/*
 * Shows one project group: a header of per-stage project counts above a paged, pull-to-refresh
 * project list, with filter, search, relation and favorite handling. The launching intent carries
 * a GroupBean, and initData reads it and asks the presenter for the group info plus page 1. The
 * presenter answers through responsetGroupInfo, responseProjectGroupList, showStatus,
 * showLoadingView and showError. Refresh, load-more, retry and result handling share the page
 * counter, projectTotal and groupId, and each full reload resets page to 1. Leaving by the back
 * key or the left action returns the group id, the loaded project ids and any created projects as
 * the result.
 */
package com.sysator.cicada.lawcase.group.details

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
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
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.bean.FilterItem
import com.sysator.cicada.bean.GroupInformation
import com.sysator.cicada.bean.ProjectBean
import com.sysator.cicada.cooperate.activity.projectdetail.ProjectDetailInterceptor
import com.sysator.cicada.isNetWorkError
import com.sysator.cicada.lawcase.create.project.adviser.create.CreateAdviserProjectActivity
import com.sysator.cicada.lawcase.create.project.litigation.create.CreateLitigationProjectActivity
import com.sysator.cicada.lawcase.create.project.special.create.CreateSpecialProjectActivity
import com.sysator.cicada.lawcase.filter.FilterPopWindow
import com.sysator.cicada.lawcase.group.details.search.GroupDetailsSearchActivity
import com.sysator.cicada.lawcase.group.relation.GroupProjectRelationActivity
import com.sysator.cicada.lawcase.group.select.GroupBean
import com.sysator.cicada.lawcase.list.ProjectListAdapter
import com.sysator.cicada.lawcase.list.duplicateRemoval
import com.sysator.cicada.lawcase.list.followDatas
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow
import com.sysator.cicada.view.refresh.RefreshLayout

class GroupDetailsActivity : PresenterActivity<IGroupDetailsPresenter>(), IGroupDetailsView {
    /**
     * Parcelable passed in by getInstance; initData reads it again from the intent on each call.
     */
    private var group: GroupBean? = null
    /**
     * Set only when the bean has an id; while it is null, refresh, load-more, retry, filtering and
     * result reloads all do nothing.
     */
    private var groupId: String? = null
    /**
     * Raised after a project is created, so that the next list response records its first entry in
     * createProject.
     */
    private var needAddProject = false
    /**
     * Server-side count from the latest list response; it drives the load-more stop check and
     * sizes the id array returned by gotoPreActivity.
     */
    private var projectTotal = 0
    /**
     * Project ids copied from the group bean and handed to the search screen.
     */
    private var ids = arrayListOf<String>()
    private val contentViewLayoutId = R.layout.activity_group_details
    override fun getContentViewLayoutId(): Int {
        return contentViewLayoutId
    }

    /**
     * The adapter must be installed before initData runs, because initData starts requests whose
     * responses write into the RecyclerView's adapter chain.
     */
    override fun initView() {
        findViewById<IconFontTextView>(R.id.iftActionRight).setIcon(0, 16, R.string.icon_home_filter)
        findViewById<IconFontTextView>(R.id.iftActionRightSub).apply {
            setVisibility(View.VISIBLE)
        }.setIcon(0, 16, R.string.icon_search)
        findViewById<IconFontTextView>(R.id.iftActionLeft).setIcon(0, 16, R.string.icon_left_allow)
        findViewById<IconFontTextView>(R.id.iftAnotherFloatingAction).apply {
            setIcon(0, 16, R.string.icon_link_options)
        }

        initAdapter()
        initData()
        initClickEvent()
        // The header and the floating relation action stay hidden until responsetGroupInfo shows
        // them, and showError hides them again on a network error.
        showOrHide(false)
    }

    /**
     * The inner ProjectListAdapter; itemCount, indexing and clear used elsewhere in this class go
     * to it directly rather than through the status wrapper.
     */
    internal val adapter: ProjectListAdapter by lazy { groupProjectListAdapter(this) }

    /**
     * 1-based page number of the last list request.
     */
    private var page = 1

    private fun initAdapter() {
        findViewById<RecyclerView>(R.id.rv_context).apply {
            layoutManager = LinearLayoutManager(this@GroupDetailsActivity)
            addItemDecoration(object : RecyclerView.ItemDecoration() {})
        }.adapter = StatusWrapper<CacheViewHolder>().apply {
            setClient(adapter)
            addStatusView(STATUS_LOAD_ERROR, GlobeStatusViewHolder.globalSingleActionHolder2(findViewById(R.id.rv_context)).apply {
                containerView.findViewById<IconFontTextView>(R.id.iftStatus).setIcon(0, 70, getString(R.string.icon_network_error))
                containerView.findViewById<TextView>(R.id.txtActionMessage).apply {
                    text = getString(R.string.network_error)
                }
                containerView.findViewById<Button>(R.id.txtAction).apply {
                    text = getString(R.string.retry_loading)
                }.singleClick {
                    showStatus(STATUS_LOADING, false)
                    groupId?.also {
                        page = 1
                        presenter.requestGroupInfoAndGroupList(it, page)
                    }
                }
            })
            addStatusView(STATUS_EMPTY, GlobeStatusViewHolder.globalEmptyHolder(findViewById(R.id.rv_context)).apply {
                containerView.findViewById<IconFontTextView>(R.id.iftEmpty).setIcon(0, 70, getString(R.string.icon_no_project))
                containerView.findViewById<TextView>(R.id.txtEmptyMessage).apply {
                    text = "暂无相关项目"
                }
            })
            addStatusView(STATUS_LOADING, CacheViewHolder(Space(this@GroupDetailsActivity)))
            currentStatus = STATUS_LOADING
        }
        // Pulling down reloads the header and page 1; pulling up asks for the next page.
        findViewById<RefreshLayout>(R.id.rl_context).setOnLoadingListener(object : OnPullListener {
            override fun onRefresh(listLoader: AbsRefreshLayout) {
                groupId?.also {
                    page = 1
                    presenter.requestGroupInfoAndGroupList(it, page)
                }
            }

            override fun onLoading(listLoader: AbsRefreshLayout) {
                groupId?.also {
                    // Paging stops once the loaded count reaches the server total. For example,
                    // projectTotal 25 with 20 loaded requests page 2, while 25 loaded only ends
                    // the pull indicator.
                    if (adapter.itemCount >= projectTotal) {
                        showLoadingView(false)
                    } else {
                        page += 1
                        presenter.requestGroupProjectList(it, page)
                    }
                }
            }

        })
    }

    /**
     * Reads the GroupBean from the launching intent, copies its project ids, resets paging and
     * requests the group info plus page 1; it does nothing when the intent has no extras. It also
     * serves as the reload after search and relation results.
     */
    private fun initData() {
        val extras = intent.extras ?: return
        group = extras.getParcelable(GROUP_BEAN)
        group?.also {
            it.projectIds?.let {
                ids.clear()
                ids.addAll(it)
            }
            page = 1
            it.id?.also {
                groupId = it
                presenter.requestGroupInfoAndGroupList(it, page)
            }
            findViewById<IconFontTextView>(R.id.iftTitle).text = it.name
        }
    }

    /**
     * The left action and the back key both leave through gotoPreActivity so that a result is set;
     * the search and relation screens report back through onActivityResult.
     */
    private fun initClickEvent() {
        findViewById<IconFontTextView>(R.id.iftActionLeft).singleClick {
            gotoPreActivity()
        }
        findViewById<IconFontTextView>(R.id.iftActionRightSub).singleClick {
            startActivityForResult(GroupDetailsSearchActivity.getInstance(this, ids), SEARCH_GROUP)
        }
        findViewById<IconFontTextView>(R.id.iftActionRight).singleClick {
            presenter.onGetFilter()
        }
        findViewById<IconFontTextView>(R.id.iftAnotherFloatingAction).singleClick {
            group?.also {
                startActivityForResult(GroupProjectRelationActivity.getInstance(this, it), RELATION_GROUP)
            }
        }

    }

    override fun createPresenter(): IGroupDetailsPresenter {
        return GroupDetailsPresenter(this, GroupDetailsModule())
    }


    /**
     * Fills the four stage counters and shows their sum in the asset font; counts of 2, 5, 1 and 3
     * give a total of 11.
     */
    override fun responsetGroupInfo(groupInformation: GroupInformation) {
        showOrHide(true)
        findViewById<TextView>(R.id.tv_pre_approval).apply {
            text = groupInformation.preApproval.toString()
        }
        findViewById<TextView>(R.id.tv_under_way).apply {
            text = groupInformation.underWay.toString()
        }
        findViewById<TextView>(R.id.tv_ceased).apply {
            text = groupInformation.ceased.toString()
        }
        findViewById<TextView>(R.id.tv_approval).apply {
            text = groupInformation.approval.toString()
        }
        findViewById<TextView>(R.id.tv_project_all_number).apply {
            typeface = Typeface.createFromAsset(assets, "DINCond-BoldRegular_0.ttf")
        }.text = (groupInformation.preApproval + groupInformation.underWay + groupInformation.ceased + groupInformation.approval).toString()
    }

    private fun showOrHide(isShow: Boolean) {
        if (isShow) {
            findViewById<IconFontTextView>(R.id.iftAnotherFloatingAction).setVisibility(View.VISIBLE)
            findViewById<LinearLayout>(R.id.ll_info).setVisibility(View.VISIBLE)
        } else {
            findViewById<IconFontTextView>(R.id.iftAnotherFloatingAction).setVisibility(View.GONE)
            findViewById<LinearLayout>(R.id.ll_info).setVisibility(View.GONE)

        }

    }

    /**
     * Switches the StatusWrapper found in the adapter chain to the given status. Unless forced,
     * the switch happens only while the first AutoRefreshAdapter in the chain reports empty, so a
     * filled list is not covered.
     */
    override fun showStatus(status: Int, force: Boolean) {
        findViewById<RecyclerView>(R.id.rv_context).adapter?.wrappedAdapter<StatusWrapper<*>>()?.setCurrentStatusIf(status) {
            if (force) {
                return@setCurrentStatusIf true
            }
            findViewById<RecyclerView>(R.id.rv_context).adapter?.wrappedAdapter<AutoRefreshAdapter<*, *>>()?.isEmpty() ?: false
        }
    }

    /**
     * When isMoreList is true the page is appended for load-more; otherwise the list is replaced.
     * projectTotal is stored first, so the next load-more check compares against the new total.
     */
    override fun responseProjectGroupList(projects: List<ProjectBean>, isMoreList: Boolean, projectTotal: Int) {
        if (needAddProject) {
            projects.firstOrNull()?.let { createProject.add(it) }
            needAddProject = false
        }
        this.projectTotal = projectTotal
        if (isMoreList) {
            findViewById<RecyclerView>(R.id.rv_context).adapter?.wrappedAdapter<ProjectListAdapter>()?.addAll(projects)
        } else {
            findViewById<RecyclerView>(R.id.rv_context).adapter?.wrappedAdapter<ProjectListAdapter>()?.apply {
                refresh(projects, null)
                notifyDataSetChanged()
            }
        }
    }

    private fun showCreateActionSheet() {
        BottomActionPopupWindow(this).apply {
            setTitle("新建项目")
            setCancel("取消")
            setItems(arrayListOf("新建诉讼项目", "新建专项项目", "新建顾问项目"))
            setItemCheckedListener {
                when (it) {
                    0 -> {
                        startActivityWithTransition(CreateLitigationProjectActivity.newInstance(this@GroupDetailsActivity), REQUEST_INPUT)
                    }
                    1 -> {
                        startActivityWithTransition(CreateSpecialProjectActivity.newInstance(this@GroupDetailsActivity), REQUEST_INPUT)
                    }
                    2 -> {
                        startActivityWithTransition(CreateAdviserProjectActivity.newInstance(this@GroupDetailsActivity), REQUEST_INPUT)
                    }
                }
            }
        }.show(findViewById<RecyclerView>(R.id.rv_context))
    }

    /**
     * While a pull refresh or load-more is running, the global loading indicator is suppressed
     * because the refresh layout already shows its own. Hiding also ends the layout's pull state.
     */
    override fun showLoadingView(show: Boolean) {
        super.showLoadingView(if (show) findViewById<RefreshLayout>(R.id.rl_context)?.isLoadingMore == false && findViewById<RefreshLayout>(R.id.rl_context)?.isRefreshing == false else false)
        if (show == false) {
            findViewById<RefreshLayout>(R.id.rl_context)?.onLoadFinished()
        }
    }


    /**
     * Results other than RESULT_OK go to super; OK results are handled here by request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK) {
            if (requestCode == EDIT_GROUP) {
                ToastUtils.showToast("修改成功")
            } else if (requestCode == RELATION_GROUP) {
                // The relation screen triggers a reload only when its extras contain a selected
                // project id.
                data?.extras?.let {
                    if (it.containsKey("SELECT_PROJECT_ID")) {
                        initData()
                    }
                }

            } else if (requestCode == SEARCH_GROUP) {
                initData()
            } else if (requestCode == REQUEST_INPUT) {
                // Reloads page 1 and flags the next response so its first project is recorded as
                // created. It then opens that project's detail screen, which reports back under
                // REQUEST_REFRESH.
                data ?: return
                groupId?.also {
                    page = 1
                    presenter.requestGroupProjectList(it, page)
                }
                needAddProject = true
                ProjectDetailInterceptor.goProjectDetailActivity(this, data.getStringExtra("projectId"), data.getStringExtra("projectName"), true, REQUEST_REFRESH)

            } else if (requestCode == REQUEST_REFRESH) {
                // The detail screen reports the project's favorite state. The matching loaded bean
                // is updated, the shared followDatas list gains or loses it and is deduplicated,
                // and the list redraws.
                data ?: return
                data.extras?.also {
                    val projectId = it.getString("project_id")
                    val isFavorite = it.getBoolean("isFavorite", false)
                    findViewById<RecyclerView>(R.id.rv_context).adapter?.wrappedAdapter<ProjectListAdapter>()?.apply {
                        forEach { bean ->
                            if (bean.id == projectId) {
                                bean.favorite = isFavorite
                                if (isFavorite) {
                                    followDatas.add(bean)
                                } else {
                                    followDatas.remove(bean)
                                }
                                followDatas = duplicateRemoval(followDatas)
                                notifyDataSetChanged()
                            }
                        }
                    }
                }


            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * The filter popup is created lazily on first use.
     */
    override fun showFilter(data: List<List<FilterItem>>, selector: Array<FilterItem>, headers: Array<String>) {
        filterPopWindow.setFilter(data, headers).setSelector(selector).show()
    }

    /**
     * Dismissal is reported to the presenter, and a selection is sent along with the group id, so
     * filtering does nothing before groupId is set.
     */
    private fun createFilterWindow(): FilterPopWindow {
        return FilterPopWindow.newInstance(findViewById<RefreshLayout>(R.id.rl_context), true).apply {
            setOnDismissListener {
                presenter.onFilterWindowDismiss()
            }
            setFilterSelectedListener(object : FilterPopWindow.OnFilterSelectedListener {
                override fun onFilterSelected(filter: Array<FilterItem>) {
                    groupId?.also {
                        presenter.onClickFilter(it, filter)
                    }
                }
            })
        }
    }

    private val filterPopWindow: FilterPopWindow by lazy { createFilterWindow() }

    /**
     * A network error clears the list, hides the header and requests the error view with its retry
     * button. The request is non-forced, so it passes through the emptiness check in showStatus.
     * Other errors go to super.
     */
    override fun showError(t: Throwable?) {
        if (t?.isNetWorkError() == true) {
            adapter.clear()
            showOrHide(false)
            showStatus(STATUS_LOAD_ERROR, false)
        } else
            super.showError(t)
    }

    /**
     * Finds the toggled project among the loaded items; an id that isn't loaded gives -1 and is
     * skipped. The updated bean is written back through the adapter's indexed setter.
     */
    override fun showStarStatus(projectId: String, favorite: Boolean) {
        ToastUtils.showToast(if (favorite) "项目关注成功" else "项目已取消关注", true)
        val position = adapter.indexOfFirst {
            it.id == projectId
        }.let {
            if (it >= 0 && it < adapter.size) {
                it
            } else null
        }

        position?.also {
            val data = adapter[it].apply {
                this.favorite = favorite
            }
            adapter[it] = data
        }
    }

    /**
     * The back key goes through gotoPreActivity so the caller receives the result rather than a
     * plain finish.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            gotoPreActivity()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    companion object {
        /**
         * Request codes for the screens started for a result.
         */
        private const val EDIT_GROUP = 0x110


        private const val RELATION_GROUP = 0x111
        private const val SEARCH_GROUP = 0x112
        private const val REQUEST_INPUT = 1
        internal const val REQUEST_REFRESH = 2
        /**
         * Keys for the StatusWrapper's extra views; all are negative.
         */
        private const val STATUS_LOAD_ERROR = -5
        private const val STATUS_LOADING = -3
        private const val STATUS_EMPTY = -2
        private const val GROUP_BEAN = "GROUP_BEAN"
        /**
         * Builds the launch intent, storing the bean under the GROUP_BEAN key that initData reads
         * back.
         */
        fun getInstance(context: Context, group: GroupBean): Intent {
            return Intent(context, GroupDetailsActivity::class.java).apply {
                putExtras(Bundle().apply {
                    putParcelable(GROUP_BEAN, group)
                })
            }
        }
        /**
         * Result extra keys written by gotoPreActivity.
         */
        const val GROUP_BEAN_ID = "GROUP_BEAN_ID"
        const val TOTAL_PROJECTS = "TOTAL_PROJECTS"
        const val CREATE_PROJECT = "CREATE_PROJECT"
    }

    /**
     * Projects recorded after creation, returned under CREATE_PROJECT.
     */
    private val createProject = arrayListOf<ProjectBean>()

    /**
     * Merges into the launching intent the group id, an array sized projectTotal that holds the
     * loaded project ids in list order, and the created projects. With projectTotal 25 and 20
     * loaded, slots 0 to 19 are filled and slots 20 to 24 keep their initial value.
     */
    private fun gotoPreActivity() {
        val bundle = Bundle().apply {
            putString(GROUP_BEAN_ID, group?.id)
            putStringArray(TOTAL_PROJECTS, Array(projectTotal) {
                ""
            }.apply {
                (0 until projectTotal).forEach {
                    if (it < adapter.itemCount) {
                        this[it] = adapter[it].id
                    }
                }

            })
            putParcelableArrayList(CREATE_PROJECT, createProject)
        }
        intent.putExtras(bundle)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

}

/**
 * Walks down the chain of adapter wrappers until an adapter of type [T] is found.
 */
private inline fun <reified T : Any> RecyclerView.Adapter<*>.wrappedAdapter(): T {
    // Starts at the receiver, so an adapter that is already a T is returned as is.
    var current: RecyclerView.Adapter<*>? = this
    // Descends only through AbsAdapterWrapper instances and stops at the first T.
    while (current is AbsAdapterWrapper<*> && current !is T) {
        current = current.wrappedAdapter
    }
    // A chain that ends without a T, including one that reaches a null wrapped adapter, throws
    // IllegalStateException.
    return current as? T ?: throw IllegalStateException("there are less than 1 ${T::class} instance")
}
