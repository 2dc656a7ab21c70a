/*
 * Shows a list of projects that the presenter loads and lets the user pick one, filter the list or
 * search it, then returns the outcome to the caller as an activity result. The presenter drives
 * the screen through the SelectContract.View callbacks: showRefreshProjects fills the project
 * adapter, and showStatusIf swaps the list for a network-error, empty or blank status view held by
 * statusWrapper. A filter choice made in the popup is stored in filter and its first id is sent
 * back to the presenter. Both the stage list and the search screen are started with
 * REQUEST_SELECT, and onActivityResult turns any OK reply into this activity's own OK result
 * before closing.
 */
package com.sysator.cicada.time.project.select

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Space
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.branezo.recyclerviewhelper.adapter.getWrappedPosition
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.bean.FilterItem
import com.sysator.cicada.bean.NormalFilter
import com.sysator.cicada.bean.ProjectBean
import com.sysator.cicada.cooperate.activity.projectdetail.ProjectDetailInterceptor
import com.sysator.cicada.isNetWorkError
import com.sysator.cicada.lawcase.filter.FilterPopWindow
import com.sysator.cicada.lawcase.search.ProjectAdapter
import com.sysator.cicada.singleClick
import com.sysator.cicada.time.project.search.ProjectSearchActivity
import com.sysator.cicada.time.project.stage.StageListActivity
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.refresh.RefreshLayout

class SelectActivity : PresenterActivity<SelectContract.Presenter>(), SelectContract.View {

    /**
     * Ids of the filter items last chosen in the popup; only index 0 is read, when opening search.
     */
    private var filter: Array<String> = arrayOf("", "")

    /**
     * Defaults to true when the launching intent lacks the extra; the same flag goes to the
     * presenter, the stage list and the search screen.
     */
    private val isCreateTask: Boolean by lazy {
        intent.getBooleanExtra(KEY_CREATE_TASK, true)
    }

    private val adapter: ProjectAdapter by lazy {
        object : ProjectAdapter() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
                val holder = super.onCreateViewHolder(parent, viewType)
                holder.itemView.setOnClickListener {
                    val recyclerView = this@SelectActivity.findViewById<RecyclerView>(R.id.recyclerView)
                    // The RecyclerView's adapter is statusWrapper, so the holder's position is
                    // mapped into this project adapter first; takeIf drops any result outside 0
                    // until itemCount, such as a status-view row or a holder no longer bound, and
                    // then the click does nothing.
                    val adapterPosition = recyclerView.adapter?.getWrappedPosition(this@SelectActivity.adapter, holder.adapterPosition)
                            ?.takeIf {
                                it in 0 until itemCount
                            }
                    adapterPosition?.let {
                        val bean = get(it) as ProjectBean
                        // The stage list is started inside the callback given to
                        // checkProjectUpdate, so it opens only if that check calls back.
                        ProjectDetailInterceptor.checkProjectUpdate(this@SelectActivity, bean.id) {
                            startActivityWithTransition(
                                    StageListActivity.newIntent(this@SelectActivity,
                                            bean.id,
                                            bean.name,
                                            bean.projectScope,
                                            isCreateTask),
                                    REQUEST_SELECT)
                        }
                    }
                }
                return holder
            }
        }
    }

    /**
     * Kept as a field so showRefreshProjects can set the second message line after the holder is
     * built.
     */
    private val emptyHolder: CacheViewHolder by lazy {
        GlobeStatusViewHolder.globalEmptyHolder(findViewById(R.id.recyclerView)).apply {
            containerView.findViewById<IconFontTextView>(R.id.iftEmpty).setIcon(0, 70, R.string.icon_no_project)
            containerView.findViewById<TextView>(R.id.txtEmptyMessage).text = "还没有相关项目~"
            containerView.findViewById<TextView>(R.id.txtEmptyMessage2).run {
                visibility = View.VISIBLE
            }
        }
    }

    // status -5: network error, -2: no data, -3: blank placeholder while loading
    private val statusWrapper: StatusWrapper<CacheViewHolder>  by lazy {
        StatusWrapper<CacheViewHolder>()
                .apply {
                    client = adapter
                    addStatusView(-5, GlobeStatusViewHolder.globalSingleActionHolder2(findViewById(R.id.recyclerView)).apply {
                        containerView.findViewById<IconFontTextView>(R.id.iftStatus).setIcon(0, 70, getString(R.string.icon_network_error))
                        containerView.findViewById<TextView>(R.id.txtActionMessage).text = getString(R.string.network_error)
                        containerView.findViewById<Button>(R.id.txtAction).text = getString(R.string.retry_loading)
                        // Retry first asks for the blank placeholder, applied only while the list
                        // is empty, and then resubscribes the presenter to reload.
                        singleClick(containerView.findViewById<Button>(R.id.txtAction)) {
                            showStatusIf(-3, false)
                            presenter.subscribe()
                        }
                    })
                    addStatusView(-2, emptyHolder)
                    // A bare Space, so the loading state shows nothing inside the list area.
                    addStatusView(-3, CacheViewHolder(Space(this@SelectActivity)))
                }
    }

    override fun initView() {
        findViewById<IconFontTextView>(R.id.iftActionLeft).apply {
            setIcon(0, 14, R.string.icon_close)
            setOnClickListener {
                onBackPressed()
            }
        }
        findViewById<IconFontTextView>(R.id.iftTitle).apply {
            text = "选择项目"
        }
        findViewById<IconFontTextView>(R.id.iftActionRight).run {
            // The filter action is wired only when the layout already shows this icon; otherwise
            // it stays as laid out, with no click handler.
            if (visibility == View.VISIBLE) {
                setIcon(0, 14, R.string.icon_home_filter)
                setOnClickListener {
                    presenter.onGetFilter()
                }
            }
        }
        findViewById<IconFontTextView>(R.id.iftActionRightSub).run {
            visibility = View.VISIBLE
            setIcon(0, 14, R.string.icon_search)
            setOnClickListener {
                skipToSearchActivity()
            }
        }
        findViewById<RefreshLayout>(R.id.refreshLayout).apply {
            // Pull gestures are off, but this layout's refreshing and loading-more flags are still
            // read in showLoadingView.
            setPullLoadEnable(false)
            setPullRefreshEnable(false)
        }
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@SelectActivity).apply {
                isAutoMeasureEnabled = true
            }
            // The wrapper, not the project adapter, is attached; this is why item clicks need
            // getWrappedPosition.
            adapter = statusWrapper
        }
        findViewById<IconFontTextView>(R.id.iftBottom).let { bottom ->
            bottom.text = "  " + getString(R.string.not_related)
            findViewById<IconFontTextView>(R.id.iftBottom).setIcon(0, 14, R.string.icon_close)
            singleClick(bottom) {
                // Choosing "not related" returns OK with not_relate set to true and closes without
                // picking a project.
                setResult(Activity.RESULT_OK, Intent().putExtra("not_relate", true))
                onBackPressed()
            }
        }
    }

    override fun getContentViewLayoutId() = R.layout.activity_select_project

    override fun createPresenter() = SelectPresenter(this, SelectModule(), true, isCreateTask)

    override fun showLoadingView(show: Boolean) {
        // The base loading view is shown only when show is true, the layout exists and it is
        // neither refreshing nor loading more; for example show = true while isRefreshing passes
        // false. Hiding also calls onLoadFinished.
        super.showLoadingView(show && findViewById<RefreshLayout>(R.id.refreshLayout)
                .let { it != null && !it.isRefreshing && !it.isLoadingMore })
        if (!show) {
            findViewById<RefreshLayout>(R.id.refreshLayout)?.onLoadFinished()
        }
    }

    override fun showError(t: Throwable?) {
        // A network error shows status -5, but only if the list is empty; any other error goes to
        // the base handling.
        if (t != null && t.isNetWorkError()) {
            showStatusIf(-5, false)
        } else {
            super.showError(t)
        }
    }

    override fun showRefreshProjects(projects: ArrayList<ProjectBean>) {
        // Replaces the list, then sets the empty view's second line, so the empty state from
        // showStatusIf(-2, false) appears only when the new list has no projects.
        adapter.refresh(projects, null)
        emptyHolder.containerView.findViewById<TextView>(R.id.txtEmptyMessage2).text = "请前往“项目>新建”后再进行操作"
        showStatusIf(-2, false)
    }

    override fun showStatusIf(status: Int, force: Boolean) {
        // With force the adapter is cleared first, so the empty check below passes and the status
        // always shows; without force the status applies only while the adapter is empty.
        if (force) {
            adapter.clear()
        }
        statusWrapper.setCurrentStatusIf(status) { force || adapter.isEmpty() }
    }

    override fun showFilter(data: List<List<FilterItem>>, selector: Array<String>, headers: Array<String>) {
        FilterPopWindow.newInstance(findViewById(R.id.recyclerView))
                .apply {
                    setFilterSelectedListener(object : FilterPopWindow.OnFilterSelectedListener {
                        override fun onFilterSelected(filter: Array<FilterItem>) {
                            // Each selected item is cast to NormalFilter and its id kept; the list
                            // is then cleared to the blank status and only the first id goes to
                            // the presenter.
                            this@SelectActivity.filter = filter.map { (it as NormalFilter).id }.toTypedArray()
                            showStatusIf(-3, true)
                            presenter.onFilterClicked((filter[0] as NormalFilter).id)
                        }
                    })
                    setFilter(data, headers)
                    // The current selector values are wrapped as NormalFilter items with an empty
                    // second argument to preset the popup's choices.
                    setSelector(Array(selector.size) { NormalFilter(selector[it], "") })
                    show()
                }
    }

    private fun skipToSearchActivity() {
        // Search starts with the first filter id and the shared request code, so its reply is
        // handled by onActivityResult like the stage list's.
        startActivityWithTransition(ProjectSearchActivity.open(this@SelectActivity, filter[0], "", isCreateTask), REQUEST_SELECT)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (REQUEST_SELECT == requestCode && RESULT_OK == resultCode) {
            // The reply is forwarded only when data exists and carries not_relate as false; since
            // a missing extra defaults to true, no data or no flag gives a fresh not_relate true
            // result. Non-OK replies leave this screen open.
            if (data != null && !data.getBooleanExtra("not_relate", true)) {
                setResult(Activity.RESULT_OK, data)
            } else {
                setResult(Activity.RESULT_OK, Intent().putExtra("not_relate", true))
            }
            onBackPressed()
        }
    }

    companion object {
        private const val KEY_CREATE_TASK = "need_create_task"
        const val REQUEST_SELECT = 0x01
        /**
         * Callers build the launch intent here so the create-task flag is stored under the key
         * that isCreateTask reads.
         */
        fun newIntent(context: Context, needCreateTask: Boolean) = Intent(context, SelectActivity::class.java)
                .putExtra(KEY_CREATE_TASK, needCreateTask)
    }
}
