/*
 * Shows the timing records of one task as a list grouped by date, with a running total at the top.
 * The presenter fills the list through getTimeList and adds later pages through getMoreTimeList.
 * Pull gestures, the filter popup and each row's action menu call back into the presenter.
 * adapter.responseBean is the state these methods share: getTimeList replaces it, getMoreTimeList
 * merges into it, deleatTime removes from it, and showStatus may clear it. statusWrapper wraps the
 * adapter and swaps in a status view only while that list is empty. After a create, edit or
 * delete, hasOperation makes the back press return RESULT_OK to the caller.
 */
package com.sysator.cicada.time.list.task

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
import cn.appsdream.nestrefresh.base.AbsRefreshLayout
import cn.appsdream.nestrefresh.base.OnPullListener
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.bean.NormalFilter
import com.sysator.cicada.bean.StoredUserSources
import com.sysator.cicada.cooperate.activity.projectdetail.time.EditTimeActivity
import com.sysator.cicada.time.ResponseTaskBean
import com.sysator.cicada.time.ResponseTimeBean
import com.sysator.cicada.time.details.TimeDetailsActivity
import com.sysator.cicada.time.filter.FilterTaskTimePopWindow
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.singleClick
import com.sysator.cicada.isNetWorkError
import com.sysator.cicada.tools.customer.filter.DateUtilsWarap
import com.sysator.cicada.utils.TimeTransformationUtils
import com.sysator.cicada.view.TitleAndMessageDialog
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow
import kotlinx.android.synthetic.main.activity_time_list.*
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 *
 *        单一任务或者项目下的任务的计时列表
 */
class TaskTimeListActivity : PresenterActivity<TaskTimeListContract.Presenter>(), TaskTimeListContract.View, ITimeListItemOperation {
    /**
     * Extra keys and request codes. The two request codes let onActivityResult tell a returning
     * create screen from an edit screen, and both lead to a reload.
     */
    companion object {
        private const val KEY_TASK_ID = "task_id"
        private const val KEY_STAGE_ID = "stage_id"
        private const val KEY_PROJECT_ID = "project_id"
        private const val KEY_PROJECT_NAME = "project_name"
        private const val CREATE_TIME_TASK = 0x2100
        private const val RESQULT_EDIT_CODE = 0x2102

        /**
         * Each id defaults to an empty string, so every extra is always present in the intent,
         * even when the caller gives only some of them.
         */
        fun newIntent(context: Context, projectId: String = "", stageId: String = "", taskId: String = "", name: String = ""): Intent =
                Intent(context, TaskTimeListActivity::class.java)
                        .putExtra(KEY_STAGE_ID, stageId)
                        .putExtra(KEY_PROJECT_ID, projectId)
                        .putExtra(KEY_TASK_ID, taskId)
                        .putExtra(KEY_PROJECT_NAME, name)
    }

    /**
     * Read from the intent on first access. taskId is handed to the presenter when the presenter
     * is created.
     */
    val taskId by lazy { intent.getStringExtra(KEY_TASK_ID) }
    val stageId by lazy { intent.getStringExtra(KEY_STAGE_ID) }
    val projectId by lazy { intent.getStringExtra(KEY_PROJECT_ID) }
    private val projectName by lazy { intent.getStringExtra(KEY_PROJECT_NAME) }

    /**
     * Evaluated once on first use. The same flag is given to both the presenter and the filter
     * window.
     */
    private val isPower by lazy { StoredUserSources.isSupper() || StoredUserSources.isTimingAdmin() }
    private val filterPopWindow: FilterTaskTimePopWindow by lazy { createFilterWindow() }
    /**
     * Starts false, so the adapter is built with false. Each getTimeList response then overwrites
     * this value and pushes it into the adapter.
     */
    private var isSupper = false
    /**
     * Set by deleatTime and by any successful create or edit. onBackPressed reads it.
     */
    private var hasOperation = false

    override fun createPresenter(): TaskTimeListContract.Presenter = TaskTimeListPresenter(this, TaskTimeListModule(), this.taskId, true, this.isPower)

    /**
     * Passes this activity as the item-operation callback, so a tap on a row's action lands in
     * clickTimeOperation.
     */
    val adapter by lazy { TimeListAdapter(this, this, isProject = false, isSupper = this.isSupper) }
    /**
     * Registers three status views keyed by the numbers used in showStatus: -5 for a network
     * error, -2 for an empty list, and -3 for a blank loading placeholder. The current status
     * starts at -3, so the screen stays blank until the first response.
     */
    private val statusWrapper: StatusWrapper<CacheViewHolder> by lazy {
        val statusWrapper: StatusWrapper<CacheViewHolder> = StatusWrapper<CacheViewHolder>().apply { client = adapter }
        //无网络处理
        val statusNetHolder: CacheViewHolder = GlobeStatusViewHolder.globalSingleActionHolder2(recyclerView)

        statusNetHolder.containerView.findViewById<IconFontTextView>(R.id.iftStatus).setIcon(0, 70, getString(R.string.icon_network_error))
        statusNetHolder.containerView.findViewById<TextView>(R.id.txtActionMessage).text = getString(R.string.network_error)
        statusNetHolder.containerView.findViewById<Button>(R.id.txtAction).text = getString(R.string.retry_loading)
        // On retry, the view first switches back to the blank -3 status and then reloads the first
        // page.
        statusNetHolder.containerView.findViewById<Button>(R.id.txtAction).singleClick {
            showStatus(-3, false)
            presenter?.getTimeList()
        }
        statusWrapper.addStatusView(-5, statusNetHolder)

        //空列表占位
        val statusEmpry: CacheViewHolder = GlobeStatusViewHolder.globalEmptyHolder(recyclerView)
        statusEmpry.containerView.findViewById<IconFontTextView>(R.id.iftEmpty).setIcon(0, 70, getString(R.string.icon_no_template))
        statusEmpry.containerView.findViewById<TextView>(R.id.txtEmptyMessage).text = "没有相关记录~"
        statusWrapper.addStatusView(-2, statusEmpry)

        //加载占位
        statusWrapper.addStatusView(-3, CacheViewHolder(Space(this)))
        statusWrapper.currentStatus = -3
        statusWrapper
    }
    override fun getContentViewLayoutId() = R.layout.activity_time_list
    override fun initView() {
        recyclerView.run {
            layoutManager = LinearLayoutManager(context)
            // Assigning statusWrapper here triggers its lazy block, which creates the adapter and
            // the status views at this point.
            adapter = statusWrapper
        }
        tvTodayTime.typeface = Typeface.createFromAsset(assets, "DINCond-BoldRegular_0.ttf")
        iftTime.setIcon(0, 21, R.string.icon_todo)
        iftFloatingAction.run {
            setIcon(0, 16, R.string.icon_add)
            singleClick {
                // Prefills a one-minute record that starts now. For example, a start at 10:00:00
                // gives an end of 10:01:00, matching the "00:01:00" duration. Neither the project
                // nor the task can be changed on that screen.
                val started = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                val currentTime = System.currentTimeMillis()
                val startDate = started.format(Date(currentTime))
                val endDate = started.format(Date(currentTime+60_000))
                startActivityForResult(EditTimeActivity.buildIntent(context, startDate, endDate, "00:01:00", projectId,
                        stageId = stageId, taskId = taskId,
                        canChangeProject = false, fromTask = true), CREATE_TIME_TASK)
            }
        }
        iftTitle.text = "累积计时"
        timeTitle.text = "累积计时"
        iftActionLeft.run {
            setIcon(0, 16, R.string.icon_left_allow)
            singleClick {
                onBackPressed()
            }
        }
        iftActionRight.run {
            setIcon(0, 16, R.string.icon_home_filter)
            singleClick {
                presenter?.onGetFilters()
            }
        }

        // Pull-down reloads the first page through getTimeList. Pull-up asks for the next page,
        // whose result arrives in getMoreTimeList.
        refreshLayout.run {
            setPullLoadEnable(true)
            setOnLoadingListener(object : OnPullListener {
                override fun onRefresh(listLoader: AbsRefreshLayout) {
                    presenter?.getTimeList()
                }

                override fun onLoading(listLoader: AbsRefreshLayout) {
                    presenter?.getTimeListMore()
                }
            })
        }
    }

    override fun onBackPressed() {
        // Lets the previous screen know that records changed, so it can refresh.
        if (hasOperation)
            setResult(Activity.RESULT_OK)
        super.onBackPressed()
    }

    override fun showFilter(data: List<List<NormalFilter>>, selector: Array<NormalFilter>, headers: Array<String>) {
        filterPopWindow.setFilter(data, headers).setSelector(selector).show()
    }

    /**
     * The window is anchored to refreshLayout. Both dismissing it and choosing a filter are passed
     * to the presenter, which decides what to reload.
     */
    private fun createFilterWindow(): FilterTaskTimePopWindow = FilterTaskTimePopWindow.newInstance(refreshLayout, isPower).apply {
        this.onDismissListener = PopupWindow.OnDismissListener { presenter?.onFilterWindowDismiss() }
        this.setFilterSelectedListener(object : FilterTaskTimePopWindow.OnFilterSelectedListener {
            override fun onFilterSelected(filter: Array<NormalFilter>) {
                presenter?.onClickFilter(filter)
            }
        })
    }


    /**
     * groupPosition and childPosition index adapter.responseBean and that group's timeList, and
     * the row is cast to ResponseTaskBean. Menu item 0 opens details, 1 opens the edit screen for
     * a result, and 2 asks for confirmation before deleting.
     */
    override fun clickTimeOperation(groupPosition: Int, childPosition: Int, isOwner: Boolean, isSupper: Boolean) {
        val bottomActionPopupWindow: BottomActionPopupWindow = BottomActionPopupWindow(this)
        bottomActionPopupWindow.setItems(arrayListOf("查看详情", "编辑计时", "删除计时"))
        bottomActionPopupWindow.setItemCheckedListener { position: Int ->
            if (position == 0) {
                bottomActionPopupWindow.context.startActivity(TimeDetailsActivity.newIntent(bottomActionPopupWindow.context, (adapter.responseBean[groupPosition].timeList[childPosition] as ResponseTaskBean).timingId))
                return@setItemCheckedListener
            }
            if (position == 1) {
                val bean = adapter.responseBean[groupPosition].timeList[childPosition] as ResponseTaskBean
                startActivityForResult(EditTimeActivity.buildEditIntent(bottomActionPopupWindow.context, bean, false), RESQULT_EDIT_CODE)
                return@setItemCheckedListener
            }
            if (position == 2) {
                TitleAndMessageDialog.newInstance("提示", "计时删除后不可恢复，确定删除？", "删除", "取消").apply {
                    setOnClickListener { dialogInterface, i ->
                        if (i == DialogInterface.BUTTON_POSITIVE) {
                            // Only the positive button deletes. The presenter receives the same
                            // indices along with a one-element id list, and deleatTime later gets
                            // those indices back.
                            presenter?.deleatTimes(groupPosition, childPosition, arrayListOf((adapter.responseBean[groupPosition].timeList[childPosition] as ResponseTaskBean).timingId))

                        }
                    }
                }.show(supportFragmentManager, null)
                return@setItemCheckedListener
            }

        }
        bottomActionPopupWindow.show(titleBar)
    }


    /**
     * Replaces the whole list with the response, updates the header title and total, and shows the
     * add button again. showStatus(-2) only displays the empty view if the result is empty.
     */
    override fun getTimeList(data: ResponseTimeBean, startTime: String, endTime: String) {

        timeTitle.text = selectRange(startTime, endTime)
        data.run {
            this@TaskTimeListActivity.isSupper = this.isSuper
            adapter.isSupper = isSupper
            // cumulativeHour is converted to a string before formatting with
            // TimeTransformationUtils.secondToHM.
            tvTodayTime.text = TimeTransformationUtils.secondToHM(data.cumulativeHour.toString())
            adapter.responseBean = data.result
            adapter.notifyDataSetChanged()
            iftFloatingAction.visibility = View.VISIBLE
        }
        showStatus(-2, false)
    }

    /**
     * Checks run in order and the first match picks the title prefix, with both strings empty
     * checked first. If nothing matches, the raw range is used, so inputs A and B give "A-B"
     * followed by the suffix.
     */
    private fun selectRange(startTime: String, endTime: String): String {
        val title = if (startTime == "" && endTime == "") "全部"
        else if (DateUtilsWarap.isCurrentDays(startTime, endTime)) "今日"
        else if (DateUtilsWarap.isTimeRangeThisWeek(startTime, endTime)) "本周"
        else if (DateUtilsWarap.isTimeRangeThisMonth(startTime, endTime)) "本月"
        else if (DateUtilsWarap.isThisQuarter(startTime, endTime)) "本季度"
        else if (DateUtilsWarap.isLastQuarter(startTime, endTime)) "上季度"
        else if (DateUtilsWarap.isLastYear(startTime, endTime)) "去年"
        else "$startTime-$endTime"
        return "${title}累计计时"
    }


    /**
     * Appends a page. If the page's first date group has the same createDate as the current last
     * group, their records are merged. For example, an existing last group D with 3 records plus a
     * page of [D with 2, E] leaves D with 5 records and then appends E.
     */
    override fun getMoreTimeList(data: ResponseTimeBean) {
        // Nothing is added when either the page or the current list is empty.
        if (data.result.isEmpty() || adapter.responseBean.isEmpty()) return

        //判断是否与前页最后一天时间是否一致,一致则在前一天基础上追加,否则直接加上
        val lastElement = adapter.responseBean[adapter.responseBean.size - 1]
        val firstElement = data.result[0]
        if (lastElement.createDate == firstElement.createDate) {
            lastElement.timeList.addAll(firstElement.timeList)
            // Starts at 1 because group 0 was already merged into lastElement.
            if (data.result.size > 1) for (i in 1 until data.result.size) {
                adapter.responseBean.add(data.result[i])
            }
        } else adapter.responseBean.addAll(data.result)
        adapter.notifyDataSetChanged()
    }

    /**
     * With force set, the loaded rows are dropped first. The status then changes only when the
     * list is empty, so a status view never hides loaded rows.
     */
    override fun showStatus(status: Int, force: Boolean) {
        if (force) {
            adapter.responseBean.clear()
            adapter.notifyDataSetChanged()
        }
        statusWrapper.setCurrentStatusIf(status) {
            adapter.responseBean.isEmpty()
        }

    }

    override fun showError(t: Throwable?) {
        // A network failure on an empty list shows the retry view and hides the add button. The
        // next successful getTimeList shows the button again.
        if (t != null && t.isNetWorkError()) {
            showStatus(-5, false)
            if (adapter.responseBean.isEmpty()) iftFloatingAction.visibility = View.GONE
        } else super.showError(t)
    }

    /**
     * Suppresses the full-screen loading view while a pull gesture shows its own indicator. Hiding
     * the loading view always ends the pull animation.
     */
    override fun showLoadingView(show: Boolean) {
        super.showLoadingView(show && refreshLayout?.isRefreshing != true && refreshLayout?.isLoadingMore != true)
        if (!show) refreshLayout.onLoadFinished()
    }


    /**
     * The indices must still match the list as it was when the menu opened. The group itself stays
     * in the list even after its records are removed.
     */
    override fun deleatTime(group: Int, child: Int) {
        hasOperation = true
        adapter.responseBean[group].timeList.removeAt(child)
        adapter.notifyDataSetChanged()
    }

    /**
     * Results other than RESULT_OK are ignored. A successful create or edit reloads the first page
     * and marks the screen as changed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK)
            return

        if (requestCode == CREATE_TIME_TASK || requestCode == RESQULT_EDIT_CODE) {
            hasOperation = true
            presenter?.getTimeList()
        }
    }

}
