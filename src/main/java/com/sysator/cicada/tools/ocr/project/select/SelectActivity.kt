/*
 * Shows a pull-to-refresh, paged list of projects from which the user picks one; tapping a row
 * returns its id and name to the caller and closes the screen. The presenter does the loading and
 * calls back into the View methods here, which fill the project adapter. The list is wrapped in a
 * StatusWrapper that swaps in a network-error, empty or blank view, keyed by negative status
 * codes. Choices made in the filter popup are kept in `filter` and passed to the search screen. A
 * project picked there is forwarded straight back to this screen's caller.
 */
package com.sysator.cicada.tools.ocr.project.select

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Space
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.appsdream.nestrefresh.base.AbsRefreshLayout
import cn.appsdream.nestrefresh.base.OnPullListener
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.branezo.recyclerviewhelper.adapter.getWrappedPosition
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.bean.FilterItem
import com.sysator.cicada.bean.NormalFilter
import com.sysator.cicada.bean.ProjectBean
import com.sysator.cicada.isNetWorkError
import com.sysator.cicada.lawcase.filter.FilterPopWindow
import com.sysator.cicada.lawcase.search.ProjectAdapter
import com.sysator.cicada.tools.ocr.project.search.OCRSearchActivity
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.refresh.RefreshLayout
import kotlin.DeprecationLevel

@Suppress("DEPRECATION")
@Deprecated(message = "OCR选择项目列表已修改为通用弹窗", level = DeprecationLevel.ERROR)
class SelectActivity : PresenterActivity<SelectContract.Presenter>(), SelectContract.View {

    /**
     * Scope and source ids from the last filter choice, in that order. Both stay empty strings
     * until a filter is picked, and the search screen always receives them.
     */
    private var filter: Array<String> = arrayOf("", "")

    companion object {
        // Request code for the search screen; onActivityResult only forwards results carrying it.
        const val REQUEST_SELECT = 1
    }

    override fun createPresenter(): SelectContract.Presenter =
            SelectPresenter(this, SelectModule(), true)

    override fun getContentViewLayoutId(): Int = R.layout.activity_ocr_select_project

    /**
     * The global loading view only appears when neither a pull-refresh nor a load-more is running,
     * so those gestures keep their own indicator. Hiding it also ends whichever pull is active.
     */
    override fun showLoadingView(show: Boolean) {
        super.showLoadingView(show && findViewById<RefreshLayout>(R.id.refreshLayout)?.isRefreshing == false
                && findViewById<RefreshLayout>(R.id.refreshLayout)?.isLoadingMore == false)
        if (!show) {
            findViewById<RefreshLayout>(R.id.refreshLayout)?.onLoadFinished()
        }
    }

    override fun showError(t: Throwable?) {
        // A network error shows the -5 status view without clearing the list, so it only appears
        // when the list is already empty. Other errors go to the base handling.
        if (t != null && isNetWorkError(t)) {
            showStatusIf(-5, false)
        } else super.showError(t)
    }

    override fun initView() {
        //返回关闭
        findViewById<IconFontTextView>(R.id.iftActionLeft).run {
            setIcon(0, 14, R.string.icon_close)
            setOnClickListener { onBackPressed() }
        }

        findViewById<IconFontTextView>(R.id.iftTitle).run {
            setText("选择项目")
        }

        findViewById<IconFontTextView>(R.id.iftActionRight).run {
            // The filter button is only wired when the layout already makes it visible.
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
            setOnClickListener { skipToSearchActivity() }
        }

        findViewById<RefreshLayout>(R.id.refreshLayout).run {
            setOnLoadingListener(object : OnPullListener {
                override fun onRefresh(listLoader: AbsRefreshLayout) {
                    presenter.onRefreshProjects()
                }

                override fun onLoading(listLoader: AbsRefreshLayout) {
                    // The current project count serves as the paging offset.
                    presenter.onLoadMoreProjects(adapter.itemCount)
                }
            })
        }

        findViewById<RecyclerView>(R.id.recyclerView).run {
            layoutManager = LinearLayoutManager(this@SelectActivity).apply {
                isAutoMeasureEnabled = true
            }
            adapter = statusWrapper
        }
    }

    internal val adapter: ProjectAdapter by lazy {
        object : ProjectAdapter() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
                val holder = super.onCreateViewHolder(parent, viewType)
                holder.itemView.setOnClickListener {
                    // adapterPosition counts rows of the wrapping adapter, so it is mapped back to
                    // a position in the project list. The range check turns
                    // RecyclerView.NO_POSITION (-1) or a status row into null, and such clicks are
                    // ignored.
                    val position = findViewById<RecyclerView>(R.id.recyclerView).adapter?.run {
                        getWrappedPosition(this, this@SelectActivity.adapter, holder.adapterPosition)
                    }
                    val targetPosition = position.takeIf { it in 0 until itemCount }
                    if (targetPosition != null) {
                        get(targetPosition).run {
                            // The project number stands in for the name when the name is empty.
                            setResult(Activity.RESULT_OK, Intent().putExtra("project_id", id)
                                    .putExtra("project_name", if (name.isNotEmpty()) name else number)
                            )
                        }
                        onBackPressed()
                    }
                }
                return holder
            }
        }
    }

    /**
     * Lazy, so the RecyclerView exists when the holder is built. Its second message line is filled
     * in on each refresh.
     */
    private val emptyHolder by lazy {
        GlobeStatusViewHolder.globalEmptyHolder(findViewById<RecyclerView>(R.id.recyclerView))
                .apply {
                    containerView.findViewById<IconFontTextView>(R.id.iftEmpty)
                            .setIcon(0, 70, R.string.icon_no_project)
                    containerView.findViewById<TextView>(R.id.txtEmptyMessage).text = "还没有相关项目~"
                    containerView.findViewById<TextView>(R.id.txtEmptyMessage2).visibility = View.VISIBLE
                }
    }

    /**
     * Status codes: -5 is the network-error view, -2 the empty view and -3 a blank Space shown
     * while reloading.
     */
    private val statusWrapper by lazy {
        StatusWrapper<CacheViewHolder>().apply {
            setClient(this@SelectActivity.adapter)
            addStatusView(-5,
                    GlobeStatusViewHolder.globalNetworkError(findViewById<RecyclerView>(R.id.recyclerView)))
            addStatusView(-2, emptyHolder)
            //加载过程中的状态显示
            addStatusView(-3, CacheViewHolder(Space(this@SelectActivity)))
        }
    }

    /**
     * With force, the list is cleared first, so the status always shows. Without it, the status
     * only takes effect while the list is empty. For example, showStatusIf(-2, false) after a
     * refresh that returned 5 projects leaves the list visible.
     */
    override fun showStatusIf(status: Int, force: Boolean) {
        if (force) adapter.clear()
        statusWrapper.setCurrentStatusIf(status) { force || adapter.isEmpty() }
    }

    /**
     * Replaces the whole list, then asks for the empty view, which only shows if `projects` was
     * empty.
     */
    override fun showRefreshProjects(projects: ArrayList<ProjectBean>) {
        adapter.refresh(projects, null)
        emptyHolder.containerView.findViewById<TextView>(R.id.txtEmptyMessage2).text = "请前往“项目>新建”后再进行操作"
        showStatusIf(-2, false)
    }

    /**
     * Appends a page without touching the status view.
     */
    override fun showLoadMoreProjects(projects: ArrayList<ProjectBean>) {
        adapter.addAll(projects)
    }

    override fun showFilter(data: List<List<FilterItem>>, selector: Array<String>, headers: Array<String>) {
        FilterPopWindow.newInstance(findViewById<RecyclerView>(R.id.recyclerView) as ViewGroup)
                .apply {
                    setFilterSelectedListener(object : FilterPopWindow.OnFilterSelectedListener {
                        override fun onFilterSelected(filter: Array<FilterItem>) {
                            // The popup's items are cast to NormalFilter and read at indexes 0 and
                            // 1, so it must return at least two NormalFilter items. The list is
                            // then cleared behind a blank -3 view until the filtered results
                            // arrive.
                            this@SelectActivity.filter = filter.map { (it as NormalFilter).id }.toTypedArray()
                            showStatusIf(-3, true)
                            presenter.onFilterClicked((filter[0] as NormalFilter).id, (filter[1] as NormalFilter).id)
                        }
                    })
                    setFilter(data, headers)
                    // The current selector ids are wrapped as NormalFilter items with empty names,
                    // so the popup opens with them preselected.
                    setSelector(*selector.map<String, FilterItem> { NormalFilter(it, "") }.toTypedArray())
                    }.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The search screen's pick is passed on unchanged as this screen's result, and the screen
        // closes.
        if (REQUEST_SELECT == requestCode && Activity.RESULT_OK == resultCode) {
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }


    private fun skipToSearchActivity() {
        startActivityWithTransition(OCRSearchActivity.open(this, filter[0], filter[1]), REQUEST_SELECT)
    }
}
