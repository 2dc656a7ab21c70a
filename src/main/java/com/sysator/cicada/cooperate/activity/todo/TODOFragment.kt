package com.sysator.cicada.cooperate.activity.todo

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import cn.appsdream.nestrefresh.base.AbsRefreshLayout
import cn.appsdream.nestrefresh.base.OnPullListener

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.singleClick
import com.sysator.cicada.base.mvp.PresenterFragment
import com.sysator.cicada.bean.TaskPermission
import com.sysator.cicada.bean.TodoBean
import com.sysator.cicada.calender.CalendarActivity
import com.sysator.cicada.cooperate.activity.projectdetail.ProjectDetailInterceptor
import com.sysator.cicada.cooperate.activity.projectdetail.RefreshAgent
import com.sysator.cicada.home.HomeTODOFragment
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.view.iconfont.IconFontTextView

import kotlinx.android.synthetic.main.fragment_coop_todo.view.*

class TODOFragment : PresenterFragment<TODOPresenter>(), TODOContract.View, RefreshAgent, View.OnClickListener {
    // REQUEST_REFRESH is the request code for both detail screens, so onActivityResult can tell
    // when to reload.
    companion object {
        const val REQUEST_REFRESH = 1000
        /**
         * `type` is stored under FILTER and later read as an index into timerFilterValue, not as a
         * filter code: newInstance(1) selects index 1 and sends code 4 to the presenter.
         */
        fun newInstance(type: Int = 0) = TODOFragment()
            .apply {
                arguments = Bundle().apply {
                    putInt(FILTER, type)
                }
            }

        const val FILTER = "filter"
    }

    // Index into timerFilterValue; it must stay within 0..6 or the list lookups throw.
    private var selectedFilterIndex = 0
    // Sent to the presenter with every request; the sort popup sets only the second element, to 1
    // or 2, and always keeps the first at 2.
    private var order = Pair(2, 1)
    // Each pair holds the code sent to the presenter and the label shown as the toolbar title.
    private val timerFilterValue = arrayListOf(
        Pair(2, "今天"),
        Pair(4, "未来7天内"),
        Pair(9, "未来1月内"),
        Pair(10, "已完成"),
        Pair(11, "未完成"),
        Pair(12, "逾期待办"),
        Pair(13, "未逾期待办")
    )
    // Permissions keyed by task id. A refresh replaces the whole map and a load-more merges into
    // it; the complete-click check reads it.
    private val map = HashMap<String, TaskPermission>()
    override fun onTodoListRefresh(
        result: ArrayList<TodoBean>?,
        per_map: HashMap<String, TaskPermission>?,
        count: Int?,
        numberReminder: Int?,
        overdueReminder: Int?
    ) {
        // Load-more is turned back on at every refresh, because an earlier load-more may have
        // turned it off when the last page came in.
        view!!.refreshLayout.setPullLoadEnable(true)
        map.clear()
        per_map?.forEach {
            map[it.key] = it.value
        }
        todoAdapter.refresh(result ?: arrayListOf(), null)
        // When the server total equals the rows now held, there is nothing more to fetch: count 20
        // with 20 rows turns load-more off. A null count leaves it on.
        val size = todoAdapter.size()
        count?.let {
            if (it == size) {
                view!!.refreshLayout.setPullLoadEnable(false)
            }
        }

        // The empty view (-2) is shown only when the adapter ended up with no rows.
        statusWrapper.setCurrentStatusIf(-2) {
            todoAdapter.size() == 0
        }

        // Only a HomeTODOFragment parent receives the reminder counts; any other parent gets
        // nothing.
        if (parentFragment is HomeTODOFragment) {
            (parentFragment as? HomeTODOFragment)?.setNoticeCount(numberReminder, overdueReminder)
        }
    }

    override fun shouldRefreshData() {
        super.shouldRefreshData()
        refresh()
    }

    override fun showTaskCompleteStatusChanged(id: String) {
        refresh()
    }

    override fun onTodoListloadMore(
        result: ArrayList<TodoBean>?,
        per_map: HashMap<String, TaskPermission>?,
        count: Int?,
        numberReminder: Int?,
        overdueReminder: Int?
    ) {
        per_map?.forEach {
            map[it.key] = it.value
        }
        // A null result appends nothing, but the size check below still runs.
        todoAdapter.addAll(result ?: arrayListOf())
        val size = todoAdapter.size()
        count?.let {
            if (it == size) {
                view!!.refreshLayout.setPullLoadEnable(false)
            }
        }

        // After a load-more, the parent's counts are updated only while the fifth filter (index 4)
        // is active.
        if ((parentFragment is HomeTODOFragment) && selectedFilterIndex == 4) {
            (parentFragment as? HomeTODOFragment)?.setNoticeCount(numberReminder, overdueReminder)
        }
        statusWrapper.setCurrentStatusIf(-2) {
            todoAdapter.size() == 0
        }
    }

    override fun showError(t: Throwable?) {
        super.showError(t)
        // -5 is the status registered below with the retry button, so any presenter error replaces
        // the list with it.
        statusWrapper.setCurrentStatus(-5)
    }

    private val todoAdapter by lazy {
        TODOAdapter()
    }

    // Built lazily because it reads view!!.rvTODO, so it must first be touched after the
    // fragment's view exists; initView is the first place that touches it.
    private val statusWrapper by lazy {
        StatusWrapper<CacheViewHolder>().apply {
            setClient(todoAdapter)
            // 空白页面状态提示
            addStatusView(
                -2,
                GlobeStatusViewHolder.globalEmptyHolder(
                    view!!.rvTODO
                ).apply {
                    // Registers the empty-list view under -2 with its own icon and message.
                    containerView!!.findViewById<IconFontTextView>(R.id.iftEmpty).setIcon(0, 72, R.string.icon_no_task_todo)
                    containerView!!.findViewById<TextView>(R.id.txtEmptyMessage).text = "太棒了吧，任务都做完了！"
                }
            )
            // 加载错误需要显示刷新按钮
            addStatusView(
                -5,
                GlobeStatusViewHolder.globalSingleActionHolder2(
                    view!!.rvTODO
                ).apply {
                    containerView!!.findViewById<IconFontTextView>(R.id.iftStatus).setIcon(0, 72, R.string.icon_network_error)
                    containerView!!.findViewById<TextView>(R.id.txtActionMessage).text = "网络错误，点击按钮重试"
                    containerView!!.findViewById<Button>(R.id.txtAction).text = "重试"
                    // The retry button reloads the current filter and order.
                    containerView!!.findViewById<Button>(R.id.txtAction).singleClick { refresh() }
                }
            )

            // Starts in the empty state until the first response arrives.
            setCurrentStatus(-2)
        }
    }

    override fun initView() {
        setUseLazy(false)

        // Rows whose source is "cal" skip the permission check. Every other row needs an entry in
        // the map whose COMPLETE_ACTIVATE_TASK is true, and a null flag counts as false.
        todoAdapter.setCompleteClickBlock {
            if (it.source != "cal") {
                if (map.isEmpty()) {
                    ToastUtils.showToast("你没有操作权限")
                    return@setCompleteClickBlock
                }
                val taskId = it.id
                if (!map.containsKey(taskId)) {
                    ToastUtils.showToast("你没有操作权限")
                    return@setCompleteClickBlock
                }
                val taskPermission: TaskPermission = map[taskId]!!
                if (!(taskPermission.COMPLETE_ACTIVATE_TASK ?: false)) {
                    ToastUtils.showToast("你没有操作权限")
                    return@setCompleteClickBlock
                }
            }
            // The third argument is the state to switch to: a row with completeStatus 1 sends
            // false, and any other value sends true.
            presenter.reverseTODOCompleteStatus(
                it.id,
                it.source,
                it.completeStatus != 1
            )
        }
        // Rows from "cal" open the calendar task screen; all others open the project task detail
        // with their case and stage ids.
        todoAdapter.setOpenClickBlock {
            if (it.source == "cal") {
                startActivityWithTransition(
                    CalendarActivity.openTaskDetail(
                        activityOrThrowable,
                        it.id
                    ), REQUEST_REFRESH
                )
            } else {
                ProjectDetailInterceptor.goTaskDetailActivity(
                    activityOrThrowable,
                    it.caseId,
                    it.stageId,
                    it.id, true, REQUEST_REFRESH
                )
            }
        }

        view!!.rvTODO.layoutManager = LinearLayoutManager(requireContext())
        view!!.rvTODO.addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL).apply {
            setDrawable(view!!.rvTODO.resources.getDrawable(R.drawable.divider_line))
        })
        view!!.rvTODO.adapter = statusWrapper

        // Pull-down refresh is turned off, so only the load-more pull is active; reloads come from
        // filter changes, retries and returning detail screens.
        view!!.refreshLayout.setPullRefreshEnable(false)
        view!!.refreshLayout.setOnLoadingListener(object : OnPullListener {
            override fun onRefresh(listLoader: AbsRefreshLayout?) {
                refresh()
            }

            override fun onLoading(listLoader: AbsRefreshLayout?) {
                // Fetches the next page with the same filter code and order that the current list
                // was loaded with.
                presenter.loadMore(timerFilterValue[selectedFilterIndex].first, order)
            }
        })

        // The argument must be read before changeToolbar and refresh, since both look up
        // timerFilterValue with this index.
        arguments?.let {
            selectedFilterIndex = it.getInt(FILTER, 0)
        }
        changeToolbar()
        refresh()
    }

    override fun showLoadingView(show: Boolean) {
        super.showLoadingView(show)
        if (!show) {
            // Stops the refresh layout's loading indicator once the presenter reports that loading
            // is over.
            view!!.refreshLayout.onLoadFinished()
        }
    }

    override fun createPresenter(): TODOPresenter {
        return TODOPresenter(this, TODOModule())
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_coop_todo
    }

    // Writes into views owned by the host activity, which must contain txtTitle, iftDropDown,
    // iftActionFirst and the color resource. It resets the dropdown arrow to 0° so it matches a
    // closed popup.
    fun changeToolbar() {
        val activity = activityOrThrowable
        activity.findViewById<TextView>(R.id.txtTitle).text =
            timerFilterValue[selectedFilterIndex].second
        activity.findViewById<IconFontTextView>(R.id.iftDropDown).apply {
            visibility = View.VISIBLE
            rotation = 0f
        }
        activity.findViewById<IconFontTextView>(R.id.iftActionFirst).apply {
            visibility = View.VISIBLE
        }
        activity.findViewById<IconFontTextView>(R.id.iftActionFirst).clearAnimation()
        activity.findViewById<IconFontTextView>(R.id.iftActionFirst)
                .setTextColor(ContextCompat.getColor(activity, R.color.color20A94B))
    }

    override fun refresh(loadDialog: Boolean) {
        // The loadDialog argument is ignored; false is always passed to the presenter.
        presenter.refreshTodoTask(timerFilterValue[selectedFilterIndex].first, order, false)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // The toolbar belongs to the activity rather than this fragment, so it is rewritten each
        // time the fragment becomes visible again.
        if (!hidden) {
            changeToolbar()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A reload happens only when the detail screen returns RESULT_OK for REQUEST_REFRESH.
        if (requestCode == REQUEST_REFRESH && Activity.RESULT_OK == resultCode) {
            refresh()
        }
    }
    override fun onClick(v: View?) {
        when (v?.id) {
            // Only rootLayout reacts; taps from any other view id fall through without effect.
            R.id.rootLayout -> {
                showSelectTimeRangePopWindow()
            }
        }
    }

    // The popup lists five choices, which map to indices 0 to 4 of timerFilterValue; the last two
    // entries can only be reached through the FILTER argument.
    private fun showSelectTimeRangePopWindow() {
        val activity = activityOrThrowable
        val popupWindow = PopupWindow(requireContext())
        val rootView = LayoutInflater.from(requireContext())
                .inflate(R.layout.popupwindow_todo_time_range, null, false)

        val itemToday = rootView.findViewById<TextView>(R.id.item1)
        val itemNext7day = rootView.findViewById<TextView>(R.id.item2)
        val itemNext30day = rootView.findViewById<TextView>(R.id.item3)
        val itemDoneDay = rootView.findViewById<TextView>(R.id.item4)
        val itemNotDoneDay = rootView.findViewById<TextView>(R.id.item5)

        // Highlights the current choice. When the index is 5 or 6, no item is highlighted.
        if (selectedFilterIndex == 0) {
            itemToday.isSelected = true
        } else if (selectedFilterIndex == 1) {
            itemNext7day.isSelected = true
        } else if (selectedFilterIndex == 2) {
            itemNext30day.isSelected = true
        } else if (selectedFilterIndex == 3) {
            itemDoneDay.isSelected = true
        } else if (selectedFilterIndex == 4) {
            itemNotDoneDay.isSelected = true
        }

        // Choosing the item that is already selected only closes the popup. Otherwise the index,
        // the toolbar title and the list all change together.
        itemToday.singleClick {
            popupWindow.dismiss()
            if (selectedFilterIndex != 0) {
                selectedFilterIndex = 0
                changeToolbar()
                presenter.refreshTodoTask(timerFilterValue[selectedFilterIndex].first, order)
            }
        }

        itemNext7day.singleClick {
            popupWindow.dismiss()
            if (selectedFilterIndex != 1) {
                selectedFilterIndex = 1
                changeToolbar()
                presenter.refreshTodoTask(timerFilterValue[selectedFilterIndex].first, order)
            }
        }

        itemNext30day.singleClick {
            popupWindow.dismiss()
            if (selectedFilterIndex != 2) {
                selectedFilterIndex = 2
                changeToolbar()
                presenter.refreshTodoTask(timerFilterValue[selectedFilterIndex].first, order)
            }
        }

        itemDoneDay.singleClick {
            popupWindow.dismiss()
            if (selectedFilterIndex != 3) {
                selectedFilterIndex = 3
                changeToolbar()
                presenter.refreshTodoTask(timerFilterValue[selectedFilterIndex].first, order)
            }
        }

        itemNotDoneDay.singleClick {
            popupWindow.dismiss()
            if (selectedFilterIndex != 4) {
                selectedFilterIndex = 4
                changeToolbar()
                presenter.refreshTodoTask(timerFilterValue[selectedFilterIndex].first, order)
            }
        }

        popupWindow.contentView = rootView
        // Turns the arrow back to 0° whenever the popup closes, whether through a choice or a tap
        // outside it.
        popupWindow.setOnDismissListener {
            ViewCompat.animate(activity.findViewById<IconFontTextView>(R.id.iftDropDown)).rotation(0f).setDuration(200).start()
        }
        popupWindow.width = WindowUtils.dip2Px(122f)
        popupWindow.height = WindowUtils.dip2Px(212f)
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Focusable together with outside-touchable lets a tap outside the popup or the back key
        // dismiss it. The transparent background drawable lets the layout draw its own background.
        popupWindow.isFocusable = true
        popupWindow.isOutsideTouchable = true
        // Centers the popup under the toolbar: a 1080 px screen with 122 dp at 3× density (366 px)
        // gives 540 − 183 = 357 px.
        val offsetX = WindowUtils.getScreenWidth(requireContext()) / 2f - WindowUtils.dip2Px(122f) / 2f
        popupWindow.showAsDropDown(activity.findViewById(R.id.toolbar), offsetX.toInt(), 0)
        // Turns the arrow to 180° while the popup is open; the dismiss listener turns it back.
        ViewCompat.animate(activity.findViewById<IconFontTextView>(R.id.iftDropDown)).rotation(180f).setDuration(200).start()
    }

    private fun showSelectSortTypePopWindow() {
        val activity = activityOrThrowable
        val popupWindow = PopupWindow(requireContext())
        val rootView = LayoutInflater.from(requireContext()).inflate(R.layout.popupwindow_todo_sort, null, false)
        val itemTimeUp = rootView.findViewById<TextView>(R.id.item1)
        val itemTimeDn = rootView.findViewById<TextView>(R.id.item2)

        if (order.second == 1) {
            itemTimeUp.isSelected = true
        } else {
            itemTimeDn.isSelected = true
        }

        itemTimeUp.singleClick {
            popupWindow.dismiss()
            if (order.second != 1) {
                order = Pair(2, 1)
                presenter.refreshTodoTask(timerFilterValue[selectedFilterIndex].first, order)
                val valueAnimator = ValueAnimator.ofFloat(0f, 90f, 180f)
                valueAnimator.addUpdateListener { valueAnimator -> activity.findViewById<IconFontTextView>(R.id.iftActionFirst).rotation = valueAnimator.animatedValue as Float }
                valueAnimator.duration = 500
                valueAnimator.start()
            }
        }

        itemTimeDn.singleClick {
            popupWindow.dismiss()
            if (order.second != 2) {
                order = Pair(2, 2)
                presenter.refreshTodoTask(timerFilterValue[selectedFilterIndex].first, order)
                val valueAnimator = ValueAnimator.ofFloat(180f, 90f, 0f)
                valueAnimator.addUpdateListener { valueAnimator -> activity.findViewById<IconFontTextView>(R.id.iftActionFirst).rotation = valueAnimator.animatedValue as Float }
                valueAnimator.duration = 500
                valueAnimator.start()
            }

        }

        popupWindow.contentView = rootView
        popupWindow.width = WindowUtils.dip2Px(132f)
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.isFocusable = true
        popupWindow.isOutsideTouchable = true
        popupWindow.showAsDropDown(activity.findViewById(R.id.toolbar),
                WindowUtils.getScreenWidth(requireContext()) - WindowUtils.dip2Px(148f), -32)
    }
}
