/*
 * Lets the user pick one project and returns it to the caller as the "project" extra with
 * RESULT_OK. The presenter loads data and calls back showProjects, showFilter or showError. The
 * activity feeds those results into a ProjectAdapter wrapped by a StatusWrapper, which swaps in
 * error, empty or blank placeholder views. Choosing a filter stores the selected ids and asks the
 * presenter to reload. The search button opens SearchActivity with the first stored id, and a
 * RESULT_OK from it is passed straight back to this activity's caller.
 */
package com.sysator.cicada.tools.finance.project.select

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
import com.sysator.cicada.tools.finance.project.search.SearchActivity
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.refresh.RefreshLayout

class SelectActivity : PresenterActivity<SelectContract.Presenter>(), SelectContract.View {
    /**
     * Ids of the last chosen filter. It starts with one empty entry so that filter[0] in
     * skipToSearchActivity is valid before any filter is picked.
     */
    private var filter = arrayOf("")

    private val adapter: ProjectAdapter by lazy {
        object : ProjectAdapter() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
                return super.onCreateViewHolder(parent, viewType).apply {
                    this.itemView.setOnClickListener {
                        // The RecyclerView's adapter is the StatusWrapper, so adapterPosition is
                        // mapped back into this inner adapter's range. Positions outside 0 until
                        // itemCount, such as a status row, become null and the click does nothing.
                        val position = this@SelectActivity.findViewById<RecyclerView>(R.id.recyclerView).adapter
                                ?.getWrappedPosition(this@SelectActivity.adapter, adapterPosition)
                                ?.takeIf { (0 until itemCount).contains(it) }
                        if (null != position) {
                            // The result is set and the screen closed only inside the callback
                            // given to checkProjectUpdate, so nothing is returned unless that
                            // check invokes it.
                            ProjectDetailInterceptor.checkProjectUpdate(
                                    this@SelectActivity, get(position).id) {
                                setResult(Activity.RESULT_OK, Intent().putExtra("project", get(position)))
                                this@SelectActivity.onBackPressed()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Empty-state view registered in statusWrapper as status -2. showProjects later sets its
     * second message line.
     */
    private val emptyHolder by lazy {
        GlobeStatusViewHolder.globalEmptyHolder(findViewById<RecyclerView>(R.id.recyclerView)).apply {
            containerView.findViewById<IconFontTextView>(R.id.iftEmpty)
                    .setIcon(
                            0,
                            70,
                            R.string.icon_no_project)
            containerView.findViewById<TextView>(R.id.txtEmptyMessage)
                    .text = "还没有相关项目~"
            (containerView.findViewById<android.widget.TextView>(R.id.txtEmptyMessage2) as android.widget.TextView).visibility = android.view.View.VISIBLE
        }
    }

    // Status views: -5 network error, -2 no projects, -3 blank placeholder
    private val statusWrapper by lazy {
        StatusWrapper<CacheViewHolder>().apply {
            setClient(adapter)
            addStatusView(
                    -5,
                    GlobeStatusViewHolder.globalSingleActionHolder2(findViewById<RecyclerView>(R.id.recyclerView))
                            .apply {
                                containerView.findViewById<IconFontTextView>(R.id.iftStatus)
                                        .setIcon(
                                                0,
                                                70,
                                                getString(R.string.icon_network_error))
                                containerView.findViewById<TextView>(R.id.txtActionMessage)
                                        .text = getString(R.string.network_error)
                                containerView.findViewById<Button>(R.id.txtAction)
                                        .text = getString(R.string.retry_loading)
                                containerView.findViewById<Button>(R.id.txtAction)
                                        .singleClick {
                                            // Retry first switches to the blank placeholder, which
                                            // only happens if the list is empty, then resubscribes
                                            // the presenter to load again.
                                            showStatusIf(-3, false)
                                            presenter.subscribe()
                                        }
                            })
            addStatusView(-2, emptyHolder)
            // An empty Space used as the blank placeholder while a forced reload is pending.
            addStatusView(-3, CacheViewHolder(Space(this@SelectActivity)))
        }
    }

    override fun showProjects(projects: List<ProjectBean>) {
        adapter.refresh(projects, null)
        emptyHolder.containerView.findViewById<android.widget.TextView>(R.id.txtEmptyMessage2) .text = "请前往“项目>新建”后再进行操作"
        // Not forced, so the empty view appears only when the refreshed adapter holds no projects.
        showStatusIf(-2, false)
    }

    override fun showFilter(data: List<List<FilterItem>>,
                            selector: Array<String>, headers: Array<String>) {
        FilterPopWindow.newInstance(findViewById<RecyclerView>(R.id.recyclerView)).apply {
            setFilterSelectedListener(object : FilterPopWindow.OnFilterSelectedListener {
                override fun onFilterSelected(filter: Array<FilterItem>) {
                    // Keeps the ids of all selected items in order. Only the first is sent to the
                    // presenter as the scope and later passed to search.
                    this@SelectActivity.filter = filter.map { (it as NormalFilter).id }.toTypedArray()
                    // Forced, so current projects are cleared and the blank placeholder shows
                    // while the filtered list loads.
                    showStatusIf(-3, true)
                    presenter.onFilterClicked((filter[0] as NormalFilter).id)
                }
            })
            setFilter(data, headers)
            // The current selection ids are wrapped as NormalFilter with an empty second value so
            // the popup can mark them.
            setSelector(selector.map { NormalFilter(it, "") }.toTypedArray())
        }.show()
    }

    override fun createPresenter(): SelectContract.Presenter {
        return SelectPresenter(this, SelectModule(), true)
    }

    override fun showError(t: Throwable?) {
        // Network failures go to the in-list retry view, which only appears when no projects are
        // shown; with a non-empty list nothing is displayed. Other errors use the base handling.
        if (t != null && true == t.isNetWorkError()) {
            showStatusIf(-5, false)
        } else {
            super.showError(t)
        }
    }

    override fun initView() {
        findViewById<IconFontTextView>(R.id.iftActionLeft).apply {
            this.setIcon(0, 14, R.string.icon_close)
            this.setOnClickListener {
                onBackPressed()
            }
        }
        findViewById<IconFontTextView>(R.id.iftTitle).text = "选择项目"
        findViewById<IconFontTextView>(R.id.iftActionRight).apply {
            // The filter button is wired only if the layout already makes it visible; this code
            // never changes its visibility.
            if (visibility == View.VISIBLE) {
                this.setIcon(0, 14, R.string.icon_home_filter)
                this.setOnClickListener {
                    presenter.onGetFilter()
                }
            }
        }
        findViewById<IconFontTextView>(R.id.iftActionRightSub).apply {
            this.visibility = View.VISIBLE
            this.setIcon(0, 14, R.string.icon_search)
            this.setOnClickListener {
                skipToSearchActivity()
            }
        }
        findViewById<RefreshLayout>(R.id.refreshLayout).apply {
            // Both pull gestures are off, so reloads come only from a filter choice or retry.
            isPullLoadEnable = false
            isPullRefreshEnable = false
        }
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@SelectActivity).apply {
                isAutoMeasureEnabled = true
            }
            // The wrapper, not the ProjectAdapter, is attached, which is why item clicks need
            // getWrappedPosition.
            adapter = statusWrapper
        }
    }


    /**
     * With force true the list is emptied first, so the status always shows. With force false it
     * applies only when the adapter is empty; for example, a network error after projects have
     * loaded leaves the list in place.
     */
    private fun showStatusIf(status: Int, force: Boolean) {
        if (force) {
            adapter.clear()
        }
        statusWrapper.setCurrentStatusIf(status) {
            force || adapter.isEmpty()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The search screen's data intent becomes this activity's result unchanged, so the caller
        // receives the same extras, and the screen then finishes.
        if (REQUEST_SELECT == requestCode && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }

    private fun skipToSearchActivity() {
        // Passes the first stored filter id, which is an empty string until a filter is picked.
        startActivityWithTransition(SearchActivity.open(this, filter[0]), REQUEST_SELECT)
    }

    override fun getContentViewLayoutId() = R.layout.activity_ocr_select_project

    companion object {
        /**
         * Request code shared by skipToSearchActivity and onActivityResult to recognise the search
         * result.
         */
        const val REQUEST_SELECT = 1

        /**
         * The intent carries no extras. Callers must start it for a result to receive the
         * "project" extra.
         */
        fun open(context: Context): Intent {
            return Intent(context, SelectActivity::class.java)
        }
    }
}
