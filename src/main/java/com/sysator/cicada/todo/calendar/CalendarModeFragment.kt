/*
 * Shows a calendar above a swipeable list of to-do items for the selected day, mixing calendar
 * entries (source "cal") with project tasks, and lets the user complete, open, delete or create
 * items. The presenter drives all loading; it pushes results back through the show* methods, which
 * refill the list, the shared permission map and the calendar's dot markers. Every list operation
 * first unwraps the adapter chain (a StatusWrapper around an AutoRefreshAdapter) to reach the
 * inner adapter or the status wrapper. Activities are started with REQUEST_REFRESH, so returning
 * from any of them triggers a presenter refresh.
 */
package com.sysator.cicada.todo.calendar

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Space
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.appsdream.nestrefresh.base.AbsRefreshLayout
import cn.appsdream.nestrefresh.base.OnPullListener
import com.branezo.recyclerviewhelper.adapter.AbsAdapterWrapper
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.branezo.recyclerviewhelper.adapter.getWrappedPosition
import com.necer.ncalendar.listener.OnCalendarChangedListener
import com.necer.ncalendar.utils.Utils
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.ShadowDrawableHelper
import com.sysator.cicada.base.mvp.PresenterFragment
import com.sysator.cicada.bean.TaskPermission
import com.sysator.cicada.bean.TodoBean
import com.sysator.cicada.calender.CalendarActivity
import com.sysator.cicada.cooperate.activity.projectdetail.ProjectDetailInterceptor
import com.sysator.cicada.singleClick
import com.sysator.cicada.task.create.CreateTaskActivity
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.SwipeLayout
import com.sysator.cicada.view.TitleAndMessageDialog
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow
import kotlinx.android.synthetic.main.fragment_calendar_mode.*
import org.joda.time.DateTime
import java.util.ArrayList
import java.util.HashMap

/**
 * Acts as the contract's view and as the calendar's change listener, forwarding date and mode
 * changes to the presenter. The show* methods reach the list through recyclerView.adapter, so they
 * do nothing until initView has installed the adapter; if the chain holds no AutoRefreshAdapter,
 * they throw IllegalStateException.
 */
class CalendarModeFragment :
    PresenterFragment<CalendarModeContract.Presenter>(),
    CalendarModeContract.View,
    OnCalendarChangedListener
{

    // Created on first use. The same instance is handed to every row's SwipeLayout, so all rows
    // share one lock object.
    private val groupLock: SwipeLayout.GroupLock by lazy { SwipeLayout.GroupLock() }

    // Maps task id to that task's permissions and is read by both binding and the complete-status
    // click. showRefreshList and showLoadMoreList clear it and copy in their argument, so it holds
    // exactly the entries from the most recent of those calls.
    val map = hashMapOf<String, TaskPermission>()

    override fun getLayoutId(): Int = R.layout.fragment_calendar_mode

    override fun createPresenter(): CalendarModeContract.Presenter {
        // The presenter receives this fragment as its view and a fresh module instance.
        return CalendarModePresenter(this, CalendarModeModule())
    }

    override fun initView() {
        // Date and mode changes from the calendar come back through onCalendarChanged and
        // onCalendarModeChanged below.
        calendarView.setOnCalendarChangedListener(this)
        // The shadow drawable is built around the view's existing background, which it receives as
        // an argument.
        calendarBgView.background = ShadowDrawableHelper.calendarRadiusDrawable(
            activityOrThrowable,
            calendarBgView.background
        )

        // Predictive item animations are switched off by overriding the layout manager's hook to
        // return false.
        recyclerView.layoutManager = object : LinearLayoutManager(activityOrThrowable) {
            override fun supportsPredictiveItemAnimations(): Boolean {
                return false
            }
        }
        // The StatusWrapper is the outer adapter and the AutoRefreshAdapter is its client. Status
        // views are registered below under the keys -4 (empty list), -5 (network error) and -3
        // (blank space).
        recyclerView.adapter = StatusWrapper<CacheViewHolder>().apply {
            val autoRefreshAdapter = object : AutoRefreshAdapter<CacheViewHolder, TodoBean>() {
                override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
                    val todo = get(position)
                    val todoId = todo.id
                    // Only a completeStatus of 1 counts as done; any other value is treated as not
                    // done.
                    val completed = todo.completeStatus == 1

                    // 完成状态
                    if (todo.source == "cal") {
                        // Calendar entries skip the permission check: accent colour and a checked
                        // icon when done, light grey and an unchecked icon otherwise.
                        holder.containerView.findViewById<IconFontTextView>(R.id.iftCompleteStatus)
                            .setTextColor(
                                ContextCompat.getColor(
                                    recyclerView.context,
                                    if (completed) R.color.colorAccent else R.color.colorLightGray
                                )
                            )
                        holder.containerView.findViewById<IconFontTextView>(R.id.iftCompleteStatus)
                            .replaceIcon(
                                0,
                                getString(if (completed) R.string.icon_checked else R.string.icon_unchecked)
                            )
                    } else {
                        // A project task gets the interactive look only when the map holds its id
                        // and COMPLETE_ACTIVATE_TASK is true. Otherwise it is drawn grey, and an
                        // unfinished task shows the prohibit icon instead of the unchecked one.
                        if (map.isNotEmpty() && map.containsKey(todoId)) {
                            val permission = map[todoId]!!
                            // The flag is nullable, so comparing with true treats null the same as
                            // false.
                            if (permission.COMPLETE_ACTIVATE_TASK == true) {
                                holder.containerView.findViewById<IconFontTextView>(R.id.iftCompleteStatus)
                                    .setTextColor(
                                        ContextCompat.getColor(
                                            recyclerView.context,
                                            if (completed) R.color.colorAccent else R.color.colorLightGray
                                        )
                                    )
                                holder.containerView.findViewById<IconFontTextView>(R.id.iftCompleteStatus)
                                    .replaceIcon(0, getString(if (completed) R.string.icon_checked else R.string.icon_unchecked))
                            } else {
                                holder.containerView.findViewById<IconFontTextView>(R.id.iftCompleteStatus)
                                    .setTextColor(ContextCompat.getColor(recyclerView.context, R.color.colorLightGray))
                                holder.containerView.findViewById<IconFontTextView>(R.id.iftCompleteStatus)
                                    .replaceIcon(0, getString(if (completed) R.string.icon_checked else R.string.icon_prohibit))
                            }
                        } else {
                            // A task with no map entry looks the same as one whose permission is
                            // denied.
                            holder.containerView.findViewById<IconFontTextView>(R.id.iftCompleteStatus)
                                .setTextColor(ContextCompat.getColor(recyclerView.context, R.color.colorLightGray))
                            holder.containerView.findViewById<IconFontTextView>(R.id.iftCompleteStatus)
                                .replaceIcon(0, getString(if (completed) R.string.icon_checked else R.string.icon_prohibit))
                        }
                    }

                    // 名字
                    holder.containerView.findViewById<TextView>(R.id.txtName).apply {
                        text = todo.title
                        // isActivated mirrors completion, so state-dependent styling on the title
                        // can change when an item is done.
                        isActivated = completed
                    }

                    // 所属事件
                    holder.containerView.findViewById<TextView>(R.id.txtSource).apply {
                        // The label is chosen by source: "日历" for calendar entries, "项目" for
                        // everything else, followed by a dash and the item name.
                        text = "${if (todo.source == "cal") "日历" else "项目"}-${todo.name}"
                        isActivated = completed
                    }

                    // 时间
                    holder.containerView.findViewById<TextView>(R.id.txtTime).apply {
                        // Calendar entries display their start time and project tasks their end
                        // time. An empty string yields null, which produces blank text below.
                        val dateTime = if (todo.source == "cal") todo.startTime else todo.endTime
                        val formatDateTime =
                            dateTime.takeIf { it.isNotEmpty() }?.let { DateTime.parse(it) }
                        // The branches are checked in order. An all-day item shows "全天" even when
                        // its time is missing; otherwise today gives "今天 HH:mm", tomorrow gives
                        // "明天 HH:mm", and any other day falls through to the "MM.dd HH:mm"
                        // pattern.
                        text = when {
                            todo.isallday() -> { "全天" }
                            formatDateTime == null -> { "" }
                            Utils.isToday(formatDateTime) -> { formatDateTime.toString("今天 HH:mm") }
                            Utils.isSameDay(formatDateTime, DateTime.now().plusDays(1)) -> { formatDateTime.toString("明天 HH:mm") }
                            else -> { formatDateTime.toString("MM.dd HH:mm") }
                        }
                        // Completion takes precedence over expiry: a completed expired item is
                        // still light grey, and only unfinished expired items use the error
                        // colour.
                        setTextColor(ContextCompat.getColor(activityOrThrowable, when {
                            todo.completeStatus == 1 -> { R.color.colorLightGray }
                            todo.isExpired -> { R.color.colorError }
                            else -> { R.color.colorMiddleGray }
                        }))
                    }
                }

                // Listeners are attached once, when the holder is created. They read
                // holder.adapterPosition at click time, so they act on whichever item the holder
                // currently shows.
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
                    return CacheViewHolder(
                        activityOrThrowable.layoutInflater.inflate(
                            R.layout.item_todo_task,
                            parent,
                            false
                        )
                    ).also { holder ->
                        // complete status
                        holder.containerView.findViewById<IconFontTextView>(R.id.iftCompleteStatus).singleClick {
                            // Rejects RecyclerView.NO_POSITION (-1) and positions beyond the
                            // current size, which can occur while the list is changing.
                            if (size > holder.adapterPosition && holder.adapterPosition >= 0) {
                                val todo = get(holder.adapterPosition)
                                val todoId = todo.id

                                // 日历
                                val calendar = todo.source == "cal"

                                // Project tasks must carry COMPLETE_ACTIVATE_TASK == true in the
                                // map, the same rule binding uses to draw the control; otherwise a
                                // toast is shown and nothing is sent.
                                if (!calendar) {
                                    if (map.isEmpty() || !map.containsKey(todoId)) {
                                        ToastUtils.showToast("你没有操作权限")
                                        return@singleClick
                                    }
                                    val permission = map[todoId]!!
                                    if (permission.COMPLETE_ACTIVATE_TASK != true) {
                                        ToastUtils.showToast("你没有操作权限")
                                        return@singleClick
                                    }
                                }

                                // holder.adapterPosition counts positions in the outer wrapper.
                                // getWrappedPosition converts it into a position in the inner
                                // AutoRefreshAdapter before the item is fetched.
                                recyclerView.adapter?.run {
                                    var currentAdapter: RecyclerView.Adapter<*>? = this
                                    while (currentAdapter is AbsAdapterWrapper<*> && currentAdapter !is AutoRefreshAdapter<*, *>) {
                                        currentAdapter = currentAdapter.wrappedAdapter
                                    }
                                    // This cast is unchecked; if the wrapper chain ends without an
                                    // AutoRefreshAdapter, an IllegalStateException is thrown
                                    // instead.
                                    currentAdapter as? AutoRefreshAdapter<CacheViewHolder, TodoBean>
                                        ?: throw IllegalStateException("there are less than 1 ${AutoRefreshAdapter::class} instance")
                                }?.run {
                                    recyclerView.adapter?.getWrappedPosition(this, holder.adapterPosition)
                                        ?.takeIf { it in 0 until itemCount }?.let {
                                            get(it) as TodoBean?
                                        }?.let {
                                            // Sends the target state: true when the item is not
                                            // yet done. A null id or source becomes an empty
                                            // string. The list changes only later, when the
                                            // presenter calls showTaskCompleteStatusChanged.
                                            presenter.onChangeCompleteStatus(
                                                it.id ?: "",
                                                it.source ?: "",
                                                it.completeStatus != 1
                                            )
                                        }
                                }
                            }
                        }

                        // title
                        holder.containerView.findViewById<TextView>(R.id.txtName).paint?.isFakeBoldText = true

                        // container layout shadow
                        holder.containerView.findViewById<ConstraintLayout>(R.id.layoutContent).also {
                            it.background = ShadowDrawableHelper.allRadiusDrawable(
                                activityOrThrowable,
                                it.background
                            )
                        }.singleClick {
                            // Tapping the row body resolves the current item the same way as the
                            // complete toggle, then opens its detail screen.
                            var currentAdapter: RecyclerView.Adapter<*>? = this
                            while (currentAdapter is AbsAdapterWrapper<*> && currentAdapter !is AutoRefreshAdapter<*, *>) {
                                currentAdapter = (currentAdapter as AbsAdapterWrapper<*>).wrappedAdapter
                            }
                            (currentAdapter as? AutoRefreshAdapter<CacheViewHolder, TodoBean>
                                ?: throw IllegalStateException("there are less than 1 ${AutoRefreshAdapter::class} instance")).run {
                                recyclerView.adapter?.getWrappedPosition(this, holder.adapterPosition)
                                    ?.takeIf { it in 0 until itemCount }?.let {
                                        get(it) as TodoBean?
                                    }?.let {
                                        // Calendar entries open in CalendarActivity; project tasks
                                        // go through ProjectDetailInterceptor with their case and
                                        // stage ids. Both use REQUEST_REFRESH, so the list reloads
                                        // on return.
                                        if (it.source == "cal") {
                                            startActivityWithTransition(
                                                CalendarActivity.openTaskDetail(
                                                    activityOrThrowable,
                                                    it.id
                                                ),
                                                REQUEST_REFRESH
                                            )
                                        } else {
                                            ProjectDetailInterceptor.goTaskDetailActivity(
                                                activityOrThrowable,
                                                it.caseId,
                                                it.stageId,
                                                it.id,
                                                true,
                                                REQUEST_REFRESH
                                            )
                                        }
                                    }
                            }
                        }

                        // delete
                        holder.containerView.findViewById<IconFontTextView>(R.id.iftDelete).also {
                            it.background = ShadowDrawableHelper.allRadiusDrawable(
                                activityOrThrowable,
                                it.background
                            )
                            // Sets the delete glyph through the same setIcon call used for the
                            // floating action button.
                            it.setIcon(0, 16, getString(R.string.icon_delete))
                        }.singleClick {
                            // The holder position is translated through the wrapper's client, and
                            // the item is deleted only after a confirmation dialog whose wording
                            // uses "日程" or "任务" depending on the source.
                            recyclerView.adapter?.getWrappedPosition(this@apply.client, holder.adapterPosition)
                                ?.takeIf { it in 0 until itemCount }?.let {
                                    get(it) as TodoBean?
                                }?.let {
                                    val title = if (it.source == "cal") {
                                        "日程"
                                    } else {
                                        "任务"
                                    }
                                    // When the fragment has no fragmentManager, for example once
                                    // detached, no dialog is shown and nothing is deleted.
                                    fragmentManager?.let { manager ->
                                        TitleAndMessageDialog.newInstance(
                                            "确认删除$title",
                                            title + "删除后无法恢复，请谨慎操作",
                                            "删除$title",
                                            "取消"
                                        ).setOnClickListener(DialogInterface.OnClickListener { _, which ->
                                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                                // Only the positive button triggers deletion. The
                                                // row is removed later, when the presenter calls
                                                // showTaskDelete.
                                                presenter.delete(it.id ?: "", it.source ?: "")
                                            }
                                        }).show(manager, "delete")
                                    }
                                }
                        }

                        (holder.itemView as SwipeLayout).groupLock = groupLock
                    }
                }
            }
            // Registers the adapter defined above as the client wrapped by the StatusWrapper.
            setClient(autoRefreshAdapter)

            // Key -4 is the empty-day view. Its button creates a calendar entry for the currently
            // selected date.
            addStatusView(
                -4,
                GlobeStatusViewHolder.globalSingleActionHolder(recyclerView).also {
                    it.itemView.findViewById<IconFontTextView>(R.id.globalActionIcon).setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.icon_no_calendar_task,
                        0,
                        0,
                        0
                    )
                    it.itemView.findViewById<TextView>(R.id.globalActionTitle).also { view ->
                        view.text = "暂无日程哟~"
                    }
                    it.itemView.findViewById<TextView>(R.id.globalActionButton).also { view ->
                        view.text = "创建日程"
                    }.singleClick {
                        startActivityWithTransition(
                            CalendarActivity.openNewTask(
                                activityOrThrowable,
                                calendarView.selectedDateTime
                            ),
                            REQUEST_REFRESH
                        )
                    }
                }
            )
            // Key -5 is the network-error view. Its retry button calls presenter.subscribe().
            addStatusView(
                -5,
                GlobeStatusViewHolder.globalSingleActionHolder2(recyclerView).also {
                    it.containerView.findViewById<IconFontTextView>(R.id.iftStatus).setIcon(
                        0,
                        70,
                        getString(R.string.icon_network_error)
                    )
                    it.containerView.findViewById<TextView>(R.id.txtActionMessage).text =
                        getString(R.string.network_error)

                    it.containerView.findViewById<Button>(R.id.txtAction).text =
                        getString(R.string.retry_loading)

                    it.containerView.findViewById<Button>(R.id.txtAction).singleClick {
                        presenter.subscribe()
                    }
                }
            )

            // Key -3 shows only a blank Space view.
            addStatusView(-3, CacheViewHolder(Space(activityOrThrowable)))
        }

        refreshLayout.setNestedScrollingEnabled(true)
        refreshLayout.setPullRefreshEnable(true)
        refreshLayout.setOnLoadingListener(object : OnPullListener {
            override fun onLoading(listLoader: AbsRefreshLayout?) {
                // Passes the number of items already loaded as the offset. For example, with 20
                // tasks shown, the presenter receives onLoadMore(20); it receives 0 when no
                // adapter is attached.
                presenter.onLoadMore(
                    recyclerView.adapter?.run {
                        var currentAdapter: RecyclerView.Adapter<*>? = this
                        while (currentAdapter is AbsAdapterWrapper<*> && currentAdapter !is AutoRefreshAdapter<*, *>) {
                            currentAdapter = (currentAdapter as AbsAdapterWrapper<*>).wrappedAdapter
                        }
                        currentAdapter as? AutoRefreshAdapter<CacheViewHolder, TodoBean>
                            ?: throw IllegalStateException("there are less than 1 ${AutoRefreshAdapter::class} instance")
                    }?.itemCount ?: 0
                )
            }

            override fun onRefresh(listLoader: AbsRefreshLayout?) {
                // A pull-to-refresh reloads through the presenter; showLoadingView later ends the
                // gesture's spinner.
                presenter.onRefresh()
            }
        })

        // The floating button opens a two-item popup anchored to the activity's toolbar.
        iftFloatingAction.also {
            it.setIcon(0, 16, getString(R.string.icon_add))
        }.singleClick {
            BottomActionPopupWindow(it.context).apply {
                items = arrayListOf(
                    "添加任务",
                    "添加日程"
                )
                // Index 0 opens task creation; index 1 opens a new calendar entry at the current
                // time, not the selected date.
                itemCheckedListener = {
                    when (it) {
                        0 -> {
                            startActivityWithTransition(
                                CreateTaskActivity.newIntent(activityOrThrowable),
                                REQUEST_REFRESH
                            )
                        }
                        1 -> {
                            startActivityWithTransition(
                                CalendarActivity.openNewTask(
                                    activityOrThrowable,
                                    DateTime.now()
                                ),
                                REQUEST_REFRESH
                            )
                        }
                    }
                }
            }.show(activityOrThrowable.findViewById(R.id.toolbar))
        }
    }

    override fun showLoadingView(loading: Boolean) {
        // The base loading view is suppressed while the refresh layout already shows a
        // pull-refresh or load-more spinner. When refreshLayout is null, the view has been
        // destroyed, so nothing is shown.
        super.showLoadingView(loading && refreshLayout != null && !refreshLayout.isRefreshing && loading && refreshLayout != null && !refreshLayout.isLoadingMore)
        // Whenever loading stops, the refresh layout is told to finish, so both the pull and
        // load-more indicators are cleared.
        if (!loading) {
            refreshLayout?.onLoadFinished()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // The hidden state goes to the presenter, which can then reload or refresh the toolbar
        // when the fragment comes back.
        presenter.onHiddenChanged(hidden)
    }

    override fun changeToolbar(selectedDate: DateTime) {
        // Skipped while the fragment is hidden or not visible to the user, so it does not
        // overwrite a toolbar that another screen is using.
        if (isHidden || !userVisibleHint) {
            return
        }

        // Drops the toolbar's Z translation to 0 over 200 ms, shows the selected month as
        // "yyyy.MM" and hides the drop-down icon.
        activityOrThrowable.also {
            ViewCompat.animate(it.findViewById(R.id.toolbar))
                .translationZ(0f)
                .setDuration(200L)
                .start()

            it.findViewById<TextView>(R.id.txtTitle).also { view ->
                view.text = selectedDate.toLocalDateTime().toString("yyyy.MM")
            }

            it.findViewById<IconFontTextView>(R.id.iftDropDown).also { view ->
                view.visibility = View.GONE
            }
        }
    }

    override fun showContentOfHeader(dateTime: DateTime, content: String?) {
        // The header reads "今天" for the current day and uses the "MM.dd" pattern otherwise; the
        // content argument plays no part in the text.
        txtDate.text = if (Utils.isToday(dateTime)) "今天" else dateTime.toLocalDateTime().toString("MM.dd")
    }

    override fun showRefreshList(tasks: ArrayList<TodoBean>, map: HashMap<String, TaskPermission>) {
        // put all permission
        this.map.clear()
        map.iterator().forEach {
            this.map[it.key] = it.value
        }

        recyclerView.adapter?.run {
            var currentAdapter: RecyclerView.Adapter<*>? = this
            while (currentAdapter is AbsAdapterWrapper<*> && currentAdapter !is AutoRefreshAdapter<*, *>) {
                currentAdapter = currentAdapter.wrappedAdapter
            }
            currentAdapter as? AutoRefreshAdapter<CacheViewHolder, TodoBean>
                ?: throw IllegalStateException("there are less than 1 ${AutoRefreshAdapter::class} instance")
        }?.also {
            // The whole list is replaced with the new tasks.
            it.refresh(tasks, null)
        }
    }

    override fun showLoadMoreList(tasks: ArrayList<TodoBean>, map: HashMap<String, TaskPermission>) {
        // put all permission
        this.map.clear()
        map.iterator().forEach {
            this.map[it.key] = it.value
        }

        recyclerView.adapter?.run {
            var currentAdapter: RecyclerView.Adapter<*>? = this
            while (currentAdapter is AbsAdapterWrapper<*> && currentAdapter !is AutoRefreshAdapter<*, *>) {
                currentAdapter = currentAdapter.wrappedAdapter
            }
            currentAdapter as? AutoRefreshAdapter<CacheViewHolder, TodoBean>
                ?: throw IllegalStateException("there are less than 1 ${AutoRefreshAdapter::class} instance")
        }?.also {
            // New tasks are appended after the existing ones; the offset for the next page is read
            // from itemCount.
            it.addAll(tasks)
        }
    }

    override fun showTaskStatus(status: ArrayList<String>) {
        // The calendar marks a dot for each date string in the list.
        calendarView.setPoint(status)
    }

    override fun showStatusViewIfNeed(status: Int, force: Boolean) {
        // Synthetic view properties return null once the fragment's view is gone, so late
        // presenter callbacks stop here.
        if (recyclerView == null) return

        val autoRefreshAdapter = recyclerView.adapter?.run {
            var currentAdapter: RecyclerView.Adapter<*>? = this
            while (currentAdapter is AbsAdapterWrapper<*> && currentAdapter !is AutoRefreshAdapter<*, *>) {
                currentAdapter = currentAdapter.wrappedAdapter
            }
            currentAdapter as? AutoRefreshAdapter<CacheViewHolder, TodoBean>
                ?: throw IllegalStateException("there are less than 1 ${AutoRefreshAdapter::class} instance")
        }

        val statusWrapper = recyclerView.adapter?.run {
            var currentAdapter: RecyclerView.Adapter<*>? = this
            while (currentAdapter is AbsAdapterWrapper<*> && currentAdapter !is StatusWrapper<*>) {
                currentAdapter = (currentAdapter as AbsAdapterWrapper<*>).wrappedAdapter
            }
            currentAdapter as? StatusWrapper<CacheViewHolder>
                ?: throw IllegalStateException("there are less than 1 ${StatusWrapper::class} instance")
        }

        // -4 and -5 are applied only when the list is empty; force decides only when no inner
        // adapter exists. Any other status value is ignored.
        when (status) {
            -4 -> {
                statusWrapper?.setCurrentStatusIf(
                    status,
                    { autoRefreshAdapter?.isEmpty() ?: force }
                )
            }
            -5 -> {
                statusWrapper?.setCurrentStatusIf(
                    status,
                    { autoRefreshAdapter?.isEmpty() ?: force }
                )
            }
            -3 -> {
                // A forced -3 first clears the list, which makes the emptiness condition below
                // true.
                if (force) {
                    autoRefreshAdapter?.clear()
                }
                statusWrapper?.setCurrentStatusIf(
                    status,
                    {
                        // -3 is applied only when no pull refresh or load-more is in progress and
                        // the list is empty.
                        !refreshLayout.isRefreshing && !refreshLayout.isLoadingMore && if (autoRefreshAdapter != null) {
                            autoRefreshAdapter.isEmpty()
                        } else {
                            force
                        }
                    }
                )
            }
        }
    }

    override fun showTaskCompleteStatusChanged(taskId: String) {
        recyclerView.adapter?.run {
            var currentAdapter: RecyclerView.Adapter<*>? = this
            while (currentAdapter is AbsAdapterWrapper<*> && currentAdapter !is AutoRefreshAdapter<*, *>) {
                currentAdapter = currentAdapter.wrappedAdapter
            }
            currentAdapter as? AutoRefreshAdapter<CacheViewHolder, TodoBean>
                ?: throw IllegalStateException("there are less than 1 ${AutoRefreshAdapter::class} instance")
        }?.run {
            // Finds the first item with this id and flips completeStatus between 1 and 0; any
            // other value becomes 1. Writing it back with set lets the adapter redraw the row.
            indexOfFirst { it.id == taskId }.takeIf { it in 0 until itemCount }?.let { position ->
                get(position).apply {
                    completeStatus = if (completeStatus == 1) 0 else 1
                }.also { todo ->
                    set(position, todo)
                }
            }
            // notify calendar point
            if (count { it.completeStatus == 0 } == 0) {
                calendarView.setPoint(calendarView.point.apply {
                    // Keys use the "yyyy-MM-dd" pattern and must match the strings passed to
                    // showTaskStatus, or removal has no effect.
                    remove(calendarView.selectedDateTime.toString("yyyy-MM-dd"))
                })
            } else {
                calendarView.setPoint(calendarView.point.apply {
                    val format = calendarView.selectedDateTime.toString("yyyy-MM-dd")
                    if (!contains(format)) {
                        add(format)
                    }
                })
            }
        }
    }

    override fun showTaskDelete(id: String) {
        recyclerView.adapter?.run {
            var currentAdapter: RecyclerView.Adapter<*>? = this
            while (currentAdapter is AbsAdapterWrapper<*> && currentAdapter !is AutoRefreshAdapter<*, *>) {
                currentAdapter = currentAdapter.wrappedAdapter
            }
            currentAdapter as? AutoRefreshAdapter<CacheViewHolder, TodoBean>
                ?: throw IllegalStateException("there are less than 1 ${AutoRefreshAdapter::class} instance")
        }?.also { autoRefreshAdapter ->
            autoRefreshAdapter.run {
                // Removes the first item with this id; an unknown id removes nothing but still
                // re-evaluates the dot.
                indexOfFirst { it.id == id }.takeIf { it in 0 until itemCount }?.let {
                    removeAt(it)
                }
                // notify calendar point
                if (count { it.completeStatus == 0 } == 0) {
                    calendarView.setPoint(calendarView.point.apply {
                        remove(calendarView.selectedDateTime.toString("yyyy-MM-dd"))
                    })
                } else {
                    calendarView.setPoint(calendarView.point.apply {
                        val format = calendarView.selectedDateTime.toString("yyyy-MM-dd")
                        if (!contains(format)) {
                            add(format)
                        }
                    })
                }
            }
            recyclerView.adapter?.run {
                var currentAdapter: RecyclerView.Adapter<*>? = this
                while (currentAdapter is AbsAdapterWrapper<*> && currentAdapter !is StatusWrapper<*>) {
                    currentAdapter = (currentAdapter as AbsAdapterWrapper<*>).wrappedAdapter
                }
                currentAdapter as? StatusWrapper<CacheViewHolder>
                    ?: throw IllegalStateException("there are less than 1 ${StatusWrapper::class} instance")
            }?.setCurrentStatusIf(-4, { autoRefreshAdapter.isEmpty() })
        }
    }

    override fun onCalendarChanged(dateTime: DateTime) {
        // Forwards the selected date to the presenter, which reloads the list for that day.
        presenter.onCalendarChanged(dateTime)
    }

    override fun onCalendarModeChanged(state: Int) {
        // Forwards the calendar's mode changes unchanged to the presenter.
        presenter.onCalendarModeChanged(state)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Refreshes on any return from a screen started with REQUEST_REFRESH; resultCode is
            // not checked, so a cancelled screen also triggers a reload.
            REQUEST_REFRESH -> {
                presenter.onRefresh()
            }
        }
    }

    companion object {
        /**
         * The single request code used for every screen this fragment starts.
         */
        private const val REQUEST_REFRESH = 1
    }
}
