/*
 * Shows a paged list of work timing records grouped by date, with status views for the empty and
 * network-error cases, a filter popup, and actions to create, view, edit or delete a record. The
 * presenter loads the data and calls back into getTimeList for a first or refreshed page and into
 * getMoreTimeList for later pages. The activity writes straight into the adapter's responseBean
 * list and then refreshes the adapter. Pull-to-refresh, load-more, the retry button, filter
 * choices and successful create or edit results all go back through the presenter. A successful
 * create or edit, or a deleatTime callback, sets hasOperation so the caller gets RESULT_OK on
 * back.
 */
package com.sysator.cicada.time.list.work

import android.widget.PopupWindow
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.view.View
import android.widget.Button
import android.widget.Space
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.appsdream.nestrefresh.base.AbsRefreshLayout
import cn.appsdream.nestrefresh.base.OnPullListener

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.bean.NormalFilter
import com.sysator.cicada.bean.StoredUserSources
import com.sysator.cicada.cooperate.activity.projectdetail.time.EditTimeActivity
import com.sysator.cicada.cooperate.activity.projectdetail.time.TimeDetailActivity
import com.sysator.cicada.isNetWorkError
import com.sysator.cicada.singleClick
import com.sysator.cicada.time.ResponseTaskBean
import com.sysator.cicada.time.ResponseTimeBean
import com.sysator.cicada.time.filter.FilterTimePopWindow
import com.sysator.cicada.tools.customer.filter.DateUtilsWarap
import com.sysator.cicada.utils.TimeTransformationUtils
import com.sysator.cicada.view.TitleAndMessageDialog
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow
import com.sysator.cicada.view.refresh.RefreshLayout

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 *  工作计时列表
 */
class TimeListActivity : PresenterActivity<TimeListContract.Presenter>(),
        TimeListContract.View, ITimeListItemOperation {

    /**
     * Extra keys used by newIntent, and the request codes that onActivityResult uses to tell which
     * started screen answered.
     */
    companion object {
        private const val KEY_STAGE_ID = "stage_id"
        private const val KEY_PROJECT_ID = "project_id"
        private const val KEY_TASK_ID = "task_id"

        /**
         * Every id defaults to an empty string, so the extras are always present when the activity
         * is started through this method.
         */
        fun newIntent(context: Context, projectId: String = "", stageId: String = "", taskId: String = ""): Intent {
            return Intent(context, TimeListActivity::class.java)
                    .putExtra(KEY_STAGE_ID, stageId)
                    .putExtra(KEY_PROJECT_ID, projectId)
                    .putExtra(KEY_TASK_ID, taskId)
        }

        private const val CREATE_TIME_TASK = 8448
        private const val RESQULT_EDIT_CODE = 8450
    }

    /**
     * Read lazily from the launching intent on first use; getStringExtra gives null when the extra
     * was never put, as with an intent not built by newIntent.
     */
    private val taskId by lazy { intent.getStringExtra(KEY_TASK_ID) }
    private val stageId by lazy { intent.getStringExtra(KEY_STAGE_ID) }
    private val projectId by lazy { intent.getStringExtra(KEY_PROJECT_ID) }
    /**
     * True for super users or timing admins; the same value goes to both the presenter and the
     * filter window.
     */
    private val isPower: Boolean by lazy {
        StoredUserSources.isSupper() || StoredUserSources.isTimingAdmin()
    }
    /**
     * Set once a record was created, edited or deleted on this screen, and read in onBackPressed.
     */
    private var hasOperation = false
    /**
     * Starts false, so the adapter is built with false; getTimeList later copies the response's
     * isSuper flag into this field and into the adapter.
     */
    private var isSupper = false

    override fun createPresenter(): TimeListContract.Presenter = TimeListPresenter(this, TimeListModule(), taskId, false, isPower)

    override fun getContentViewLayoutId() = R.layout.activity_time_list

    private val filterPopWindow: FilterTimePopWindow by lazy { createFilterWindow() }

    private val adapter: TimeListAdapter by lazy { TimeListAdapter(this@TimeListActivity, this, false, isSupper) }

    /**
     * Wraps the list adapter and can swap in a whole-list status view: -5 for network errors, -2
     * for an empty list and -3 for a blank Space. Because it is lazy, it is first built when
     * initView installs it, after the content view exists, which its findViewById calls need.
     */
    private val statusWrapper: StatusWrapper<CacheViewHolder> by lazy {
        StatusWrapper<CacheViewHolder>().apply {
            setClient(adapter)

            // 网络错误
            addStatusView(-5, GlobeStatusViewHolder.globalSingleActionHolder2(findViewById(R.id.recyclerView))
                    .apply {
                        containerView.findViewById<IconFontTextView>(R.id.iftStatus).setIcon(0, 70, getString(R.string.icon_network_error))
                        containerView.findViewById<TextView>(R.id.txtActionMessage).text = getString(R.string.network_error)
                        containerView.findViewById<Button>(R.id.txtAction).text = getString(R.string.retry_loading)
                        // Retry switches back to the blank -3 view before reloading from the first
                        // page, so the error view does not stay up during the request.
                        containerView.findViewById<Button>(R.id.txtAction).singleClick {
                            showStatus(-3, false)
                            presenter.getTimeList()
                        }
                    })

            // 无数据
            addStatusView(-2, GlobeStatusViewHolder.globalEmptyHolder(findViewById(R.id.recyclerView))
                    .apply {
                        containerView.findViewById<IconFontTextView>(R.id.iftEmpty).setIcon(0, 70, getString(R.string.icon_no_template))
                        containerView.findViewById<TextView>(R.id.txtEmptyMessage).text = "没有相关记录~"
                    })
            // The blank placeholder is the starting status, shown until the first response
            // arrives.
            addStatusView(-3, CacheViewHolder(Space(this@TimeListActivity)))
            setCurrentStatus(-3)

        }
    }


    override fun initView() {
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = statusWrapper
        }

        // Loads a custom font from the app assets for the total-time figure.
        findViewById<TextView>(R.id.tvTodayTime).setTypeface(Typeface.createFromAsset(assets, "DINCond-BoldRegular_0.ttf"))

        findViewById<IconFontTextView>(R.id.iftTime).setIcon(0, 21, R.string.icon_todo)

        findViewById<IconFontTextView>(R.id.iftFloatingAction).apply {
            setIcon(0, 16, R.string.icon_add)
            // A new record starts at the current time and lasts one minute. For example, a start
            // of 14:30:00 gives an end of 14:31:00, which matches the fixed "00:01:00" duration.
            // The result comes back under CREATE_TIME_TASK.
            singleClick {
                val timeFormat = "yyyy-MM-dd HH:mm:ss"
                val serverTimeFormat = SimpleDateFormat(timeFormat, Locale.getDefault())
                val currentTime = System.currentTimeMillis()
                val startTime = serverTimeFormat.format(Date(currentTime))
                val endTime = serverTimeFormat.format(Date(currentTime + 1000 * 60))
                startActivityForResult(EditTimeActivity.buildIntent(context, startTime, endTime, "00:01:00"), CREATE_TIME_TASK)
            }
        }


        findViewById<IconFontTextView>(R.id.iftTitle).setText("工作计时")
        findViewById<TextView>(R.id.timeTitle).text = "今日累积计时"

        findViewById<IconFontTextView>(R.id.iftActionLeft).apply {
            setIcon(0, 16, R.string.icon_left_allow)
            singleClick {
                onBackPressed()
            }
        }
        findViewById<IconFontTextView>(R.id.iftActionRight).apply {
            setIcon(0, 16, R.string.icon_home_filter)
            // The presenter gathers the filter data and answers through showFilter.
            singleClick { presenter.onGetFilters() }
        }

        findViewById<RefreshLayout>(R.id.refreshLayout).apply {

            // Pulling up past the bottom asks the presenter for the next page, which arrives in
            // getMoreTimeList; pulling down reloads the first page into getTimeList.
            setPullLoadEnable(true)

            setOnLoadingListener(object : OnPullListener {
                override fun onLoading(refsh: AbsRefreshLayout?) {
                    presenter.getTimeListMore()
                }

                override fun onRefresh(refsh: AbsRefreshLayout?) {
                    presenter.getTimeList()
                }

            })
        }
    }

    /**
     * Reports RESULT_OK only if something changed, so the caller can decide whether to reload.
     */
    override fun onBackPressed() {
        if (hasOperation) {
            setResult(Activity.RESULT_OK)
        }
        super.onBackPressed()
    }

    /**
     * The same popup instance is reused, and each call resets its options, headers and current
     * selection before it is shown.
     */
    override fun showFilter(data: List<List<NormalFilter>>, selector: Array<NormalFilter>, headers: Array<String>) {
        filterPopWindow
                .setFilter(data, headers)
                .setSelector(selector)
                .show()
    }


    /**
     * The popup is anchored on the refresh layout; both dismissal and a confirmed selection are
     * forwarded to the presenter.
     */
    private fun createFilterWindow(): FilterTimePopWindow {
        return FilterTimePopWindow
                .newInstance(findViewById(R.id.refreshLayout), isPower)
                .apply {
                    onDismissListener = PopupWindow.OnDismissListener {
                        presenter.onFilterWindowDismiss()
                    }
                    setFilterSelectedListener(object : FilterTimePopWindow.OnFilterSelectedListener {
                        override fun onFilterSelected(filterSelected: Array<NormalFilter>) {
                            presenter.onClickFilter(filterSelected)
                        }
                    })
                }
    }

    /**
     * The positions index a group in adapter.responseBean and then an entry in its timeList, and
     * that entry is cast to ResponseTaskBean. Menu index 0 opens the detail, 1 opens the editor
     * for a result, and 2 asks for confirmation before deleting.
     */
    override fun clickTimeOperation(groupPosition: Int, childPosition: Int, isOwner: Boolean, isSupper: Boolean) {
        val pop = BottomActionPopupWindow(this).apply {
            setItems(arrayListOf("查看详情", "编辑计时", "删除计时"))
            setItemCheckedListener {
                when (it) {
                    0 -> {
                        context.startActivity(TimeDetailActivity.buildIntent(context, (adapter.responseBean[groupPosition].timeList[childPosition] as ResponseTaskBean).timingId))
                    }
                    1 -> {
                        val task = adapter.responseBean[groupPosition].timeList[childPosition] as ResponseTaskBean
                        startActivityForResult(EditTimeActivity.buildEditIntent(context, task), RESQULT_EDIT_CODE)
                    }
                    2 -> {
                        val dialog = TitleAndMessageDialog.newInstance("提示", "计时删除后不可恢复，确定删除？", "删除", "取消")
                        // Only the positive button deletes, using the positions captured when the
                        // menu was opened.
                        dialog.setOnClickListener { _, which ->
                            when (which) {
                                DialogInterface.BUTTON_POSITIVE -> {
                                    //删除计时
                                    presenter.deleatTimes(groupPosition, childPosition, arrayListOf((adapter.responseBean[groupPosition].timeList[childPosition] as ResponseTaskBean).timingId))
                                }
                            }
                        }
                        dialog.show(supportFragmentManager, null)
                    }
                }
            }
        }
        pop.show(findViewById(R.id.titleBar))
    }

    /**
     * Replaces the adapter data wholesale, sets the title to the range label, and shows the
     * cumulative total formatted by secondToHM.
     */
    override fun getTimeList(data: ResponseTimeBean, startTime: String, endTime: String) {

        findViewById<TextView>(R.id.timeTitle).text = selectRange(startTime, endTime)

        isSupper = data.isSuper
        adapter.isSupper = isSupper
        findViewById<TextView>(R.id.tvTodayTime).text = TimeTransformationUtils.secondToHM(data.cumulativeHour.toString())
        adapter.responseBean = data.result
        adapter.notifyDataSetChanged()

        findViewById<IconFontTextView>(R.id.iftFloatingAction).visibility = View.VISIBLE

        // The empty status is requested under the condition that the adapter has no groups, so an
        // empty result is what brings up the -2 view.
        showStatus(-2, false)
    }

    /**
     * The checks run in order and the first match wins. A range that fits none of them falls back
     * to "start-end", and the suffix is always appended.
     */
    private fun selectRange(startTime: String, endTime: String): String {
        return when {
            DateUtilsWarap.isCurrentDays(startTime, endTime) -> "今日"
            DateUtilsWarap.isTimeRangeThisWeek(startTime, endTime) -> "本周"
            DateUtilsWarap.isTimeRangeThisMonth(startTime, endTime) -> "本月"
            DateUtilsWarap.isThisQuarter(startTime, endTime) -> "本季度"
            DateUtilsWarap.isLastQuarter(startTime, endTime) -> "上季度"
            DateUtilsWarap.isLastYear(startTime, endTime) -> "去年"
            else -> startTime + "-" + endTime
        } + "累计计时"
    }

    /**
     * Groups are keyed here by createDate. If the last loaded group and the first new group share
     * a createDate, their timeLists merge instead of repeating the group. For example, if the list
     * ends with group D holding 3 records and the page brings [D with 2, E with 4], D now has 5
     * and E is added as a new group. An empty page or an empty current list leaves everything
     * unchanged and skips the refresh.
     */
    override fun getMoreTimeList(data: ResponseTimeBean) {
        if (data.result.isNotEmpty() && adapter.responseBean.isNotEmpty()) {
            if (adapter.responseBean[adapter.responseBean.size - 1].createDate == data.result[0].createDate) {
                adapter.responseBean[adapter.responseBean.size - 1].timeList.addAll(data.result[0].timeList)
                if (data.result.size > 1) {
                    for (i in 1 until data.result.size) {
                        adapter.responseBean.add(data.result[i])
                    }
                }
            } else {
                adapter.responseBean.addAll(data.result)
            }
            adapter.notifyDataSetChanged()
        }

    }

    /**
     * force empties the list first. In both cases the condition passed with the status is that the
     * adapter holds no groups.
     */
    override fun showStatus(status: Int, force: Boolean) {
        if (force) {
            adapter.responseBean.clear()
            adapter.notifyDataSetChanged()
        }
        statusWrapper.setCurrentStatusIf(status) { adapter.responseBean.isEmpty() }
    }

    override fun showError(t: Throwable?) {
        // Network errors on an empty list appear as a status and hide the add button, which getTimeList
        // shows again after a successful load. Other errors, and a null error, go to the base
        // handling.
        if (t != null && t.isNetWorkError) {
            showStatus(-5, false)
            if (adapter.responseBean.isEmpty()) findViewById<IconFontTextView>(R.id.iftFloatingAction).visibility = View.GONE
        } else {
            super.showError(t)
        }
    }

    /**
     * The base loading view is suppressed while the pull-refresh or load-more indicator is already
     * running. Hiding the loading view also ends the refresh layout's indicator.
     */
    override fun showLoadingView(show: Boolean) {
        super.showLoadingView(show && !(findViewById<RefreshLayout>(R.id.refreshLayout)?.isRefreshing == true
                || findViewById<RefreshLayout>(R.id.refreshLayout)?.isLoadingMore() == true))

        if (!show) {
            findViewById<RefreshLayout>(R.id.refreshLayout).onLoadFinished()
        }
    }

    /**
     * Removes a single record; its date group stays in the list even if it is now empty.
     */
    override fun deleatTime(group: Int, child: Int) {
        hasOperation = true
        adapter.responseBean[group].timeList.removeAt(child)
        adapter.notifyDataSetChanged()
    }

    /**
     * Any non-OK result is ignored. A successful create or edit reloads the whole list from the
     * first page rather than patching the changed record.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK) return
        if (requestCode == CREATE_TIME_TASK || requestCode == RESQULT_EDIT_CODE) {
            hasOperation = true
            presenter.getTimeList()
        }

    }
}
