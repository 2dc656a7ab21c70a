package com.sysator.cicada.todo.task

import android.content.Intent
import android.content.SharedPreferences
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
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
import com.sysator.cicada.base.mvp.PresenterFragment
import com.sysator.cicada.bean.StoredUserSources
import com.sysator.cicada.bean.TaskPermission
import com.sysator.cicada.bean.TodoBean
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.SharedPreferenceUtils
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.view.SwipeLayout
import com.sysator.cicada.view.dialog.AlarmDialog
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.popupwindow.SingleChoicePopupWindow
import com.sysator.cicada.view.popupwindow.TopSingleChoicePopupWindow
import kotlinx.android.synthetic.main.fragment_task_mode.*

/**
 * Shows the todo task list.
 */
class TaskModeFragment : PresenterFragment<TaskModeContract.Presenter>(),
    TaskModeContract.View, View.OnClickListener {

    // Sort labels; a label's index is the sort position stored in selectPreference and passed to
    // presenter.loadTaskList, so the order here must match what the presenter expects for 0 to 3.
    private val titleItems = arrayListOf("开始时间正序        ", "开始时间倒序      ", "截止时间正序      ",
        "截止时间倒序       ")
    // Set only by showTaskGroupList; until then the dropdown click in onClick does nothing,
    // because it checks isInitialized.
    internal lateinit var groupList: ArrayList<String>
    // Index of the current group in groupList; also used via toString() as the preference key for
    // that group's sort, e.g. group 1 reads key "1".
    private var taskStatus: Int = 0
    // Compared in showTaskCompleteStatusChanged to decide whether a toggled item needs the delayed
    // follow-up; kept in step with the toolbar text by setGroupTitle.
    private var groupTitle: String = "全部"
    private var selectPreference: SharedPreferences = SharedPreferenceUtils.get("TaskModeFragment")
    // Created on first access, one per fragment instance.
    val groupLock: SwipeLayout.GroupLock by lazy { SwipeLayout.GroupLock() }
    // Task permissions from the last list delivered by the presenter; replaced as a whole by each
    // showRefreshList or showLoadMoreList call.
    val map = HashMap<String, TaskPermission>()
    // Registered as the -4 status view in initView; lazy because recyclerView only exists once the
    // view is created.
    private val loadingHolder: CacheViewHolder by lazy {
        GlobeStatusViewHolder.globalSingleActionHolder(recyclerView).apply {
            containerView.findViewById<IconFontTextView>(R.id.globalActionIcon)
                .setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_no_calendar_task, 0, 0, 0)
            containerView.findViewById<TextView>(R.id.globalActionTitle).text = "还没有日程哟~"
            // The action button is hidden, so this state shows only an icon and a message.
            containerView.findViewById<TextView>(R.id.globalActionButton).visibility = View.GONE
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_task_mode

    // Writes to views that belong to the activity, so it fails if the fragment is detached; it
    // also resets the dropdown arrow to 0° in case a popup left it turned.
    private fun setGroupTitle(value: String) {
        activityOrThrowable.apply {
            findViewById<TextView>(R.id.txtTitle).text = value
            findViewById<IconFontTextView>(R.id.iftDropDown).visibility = View.VISIBLE
            findViewById<IconFontTextView>(R.id.iftDropDown).rotation = 0f
            findViewById<IconFontTextView>(R.id.iftActionFirst).visibility = View.VISIBLE
            ViewCompat.animate(findViewById<View>(R.id.toolbar)).translationZ(WindowUtils.dip2Px(2F).toFloat()).setDuration(200)
                .start()
        }
        groupTitle = value
    }

    override fun createPresenter(): TaskModeContract.Presenter =
        TaskModePresenter(this, TaskModeModule(), selectPreference)

    override fun initView() {
        //show a notice dialog to trial accounts
        if (StoredUserSources.isTrialAccount()) {
            initPopWindow()
        }
        // One TaskItemDecoration is added per initView call; a second call would add another.
        recyclerView.apply {
            layoutManager = LinearLayoutManager(activity)
            addItemDecoration(TaskItemDecoration())
        }

        //status views: -4 empty, -3 loading, -5 network error
        StatusWrapper<CacheViewHolder>().apply {
            // The StatusWrapper becomes the list's adapter below; adapterOrThrowable later
            // searches through it for the StatusWrapper or the AutoRefreshAdapter.
            setClient(statusClientAdapter(this@apply, recyclerView, this@TaskModeFragment))
            addStatusView(-4, loadingHolder)
            addStatusView(-3, GlobeStatusViewHolder.globalLoadingHolder(recyclerView))
            addStatusView(-5,
                GlobeStatusViewHolder.globalSingleActionHolder2(recyclerView).apply {
                    containerView.findViewById<IconFontTextView>(R.id.iftStatus).setIcon(0, 70, getString(R.string.icon_network_error))
                    containerView.findViewById<TextView>(R.id.txtActionMessage).text = getString(R.string.network_error)
                    containerView.findViewById<Button>(R.id.txtAction).apply {
                        text = getString(R.string.retry_loading)
                        singleClick(containerView.findViewById(R.id.txtAction), retryClickListener(recyclerView, this@TaskModeFragment))
                    }
                })
            // Assigned after every status view is registered, so the wrapper is complete before
            // the list first binds.
            recyclerView.adapter = this@apply
        }
        refreshLayout.setOnLoadingListener(object : OnPullListener {

            // Reloads with the current group's stored sort position, or 2 when none has been
            // saved.
            override fun onRefresh(listLoader: AbsRefreshLayout) {
                presenter.loadTaskList(selectPreference.getInt(taskStatus.toString(), 2))
            }

            override fun onLoading(listLoader: AbsRefreshLayout) {
                // The current item count is the offset for the next page; 0 is used only when the
                // list has no adapter at all.
                presenter.onLoadMore(recyclerView.adapterOrThrowable<AutoRefreshAdapter<*, *>>()?.itemCount ?: 0)
            }
        })

        iftFloatingAction.apply {
            setIcon(0, 16, getString(R.string.icon_add))
            singleClick(this, floatingActionClickListener(this, this@TaskModeFragment))
        }
    }

    private fun initPopWindow() {
        // No dialog is shown when the fragment has no activity.
        activity?.supportFragmentManager?.let { manager ->
            AlarmDialog.newInstance()
                .setOnClickListener(popWindowClickListener(), null)
                .show(manager, null)
        }
    }

    // Returns early when the synthetic refreshLayout is null, which happens when no view exists.
    override fun showLoadingView(show: Boolean) {
        if (refreshLayout == null) {
            return
        }
        // The overlay is not shown while a pull refresh or load-more is running, because the
        // refresh layout already shows its own indicator.
        super.showLoadingView(show && !refreshLayout.isRefreshing && !refreshLayout.isLoadingMore)
        if (!show) {
            // Hiding also ends any pull refresh or load-more state, so either kind of load
            // finishes through this one call.
            refreshLayout.onLoadFinished()
        }
    }

    // Forwards visibility changes so the presenter can react when this fragment is shown or
    // hidden.
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        presenter.onHiddenChanged(hidden)
    }

    override fun changeToolbar(taskStatus: String) {
        // The toolbar belongs to the activity, so a hidden fragment does not overwrite its title.
        if (isHidden) {
            return
        }
        setGroupTitle(taskStatus)
    }

    // The permission map is cleared and refilled before the adapter refresh, so rebinding rows
    // already sees the new entries.
    override fun showRefreshList(tasks: ArrayList<TodoBean>, map: HashMap<String, TaskPermission>) {
        this.map.apply {
            clear()
            putAll(map)
        }
        recyclerView.adapterOrThrowable<AutoRefreshAdapter<*, TodoBean>>()?.refresh(tasks, null)
    }

    // Pages are appended to the list, but the permission map is replaced, not merged, with the map
    // passed in.
    override fun showLoadMoreList(tasks: ArrayList<TodoBean>, map: HashMap<String, TaskPermission>) {
        this.map.apply {
            clear()
            putAll(map)
        }
        recyclerView.adapterOrThrowable<AutoRefreshAdapter<*, TodoBean>>()?.addAll(tasks)
    }

    // Only -5, -4 and -3 are handled; any other status leaves the current view unchanged.
    override fun showStatusViewIfNeed(status: Int, force: Boolean) {
        val adapter = recyclerView.adapterOrThrowable<AutoRefreshAdapter<*, TodoBean>>()
        val statusAdapter = recyclerView.adapterOrThrowable<StatusWrapper<CacheViewHolder>>()
        when (status) {
            -5 ->
                statusAdapter?.setCurrentStatusIf(status, statusErrorAction(adapter, force))
            -4 ->
                statusAdapter?.setCurrentStatusIf(status, statusEmptyAction(adapter, force))
            -3 ->
                statusAdapter?.setCurrentStatusIf(status, statusLoadingAction())
        }
    }

    // Looks up the task by id and flips its completeStatus: 1 becomes 0, and any other value, such
    // as 0 or 2, becomes 1. An unknown id changes nothing.
    override fun showTaskCompleteStatusChanged(s: String) {
        recyclerView.adapterOrThrowable<AutoRefreshAdapter<*, TodoBean>>()?.run {
            indexOfFirst { it.id == s }.takeIf { it in 0 until itemCount }?.let { index ->
                set(index, get(index).apply {
                    completeStatus = if (completeStatus == 1) 0 else 1
                })
                // The delayed runnable is posted only when the current group title is one of these
                // two; for any other title the toggled row just stays where it is.
                if (groupTitle == "未完成" || groupTitle == "已完成") {
                    recyclerView.postDelayed(completeStatusRunnable(index, this, this@TaskModeFragment, s), 200L)
                }
            }
        }
    }

    // Receiving the group list is what turns on the dropdown in onClick.
    override fun showTaskGroupList(t: TodoFilterBean) {
        groupList = t.filterKeys()
    }

    // Removes the row when the id is found, then lets the status wrapper decide on the empty view
    // even when no row was removed. The calendar broadcast is sent in every case, and context!!
    // throws if the fragment is detached.
    override fun showTaskDelete(s: String) {
        recyclerView.adapterOrThrowable<AutoRefreshAdapter<*, TodoBean>>()?.run {
            val index = indexOfFirst { it.id == s }
            if (index in 0 until itemCount) {
                removeAt(index)
            }

            //switch to the empty status view if needed
            recyclerView.adapterOrThrowable<StatusWrapper<CacheViewHolder>>()
                ?.setCurrentStatusIf(-4, taskDeleteLoadingAction(this))
        }

        //refresh calendar
        LocalBroadcastManager.getInstance(context!!)
            .sendBroadcast(Intent("com.sysator.cicada.todo.calendar.new.CalendarFragment"))
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iftDropDown -> {
                // The popup needs the group names, so clicks that come before showTaskGroupList
                // are ignored.
                if (::groupList.isInitialized) {
                    activityOrThrowable.apply activity@{
                        TopSingleChoicePopupWindow().apply {
                            create(activityOrThrowable, groupList)
                            setCheckedPosition(taskStatus)
                            setOnDismissListener(dismissListener(this@activity, this@TaskModeFragment))
                            setItemCheckedListener(topItemCheckedListener(this@activity, this@TaskModeFragment))
                            // The popup opens through the animation's start action, so it appears
                            // as the arrow starts its 200 ms turn to 180°; dismissListener turns
                            // it back.
                            ViewCompat.animate(this@activity.findViewById<IconFontTextView>(R.id.iftDropDown)).withStartAction(startActionRunnable(this, this@activity, this@TaskModeFragment)).rotation(180F).setDuration(200).start()
                        }
                    }
                }
            }
            R.id.iftActionFirst -> {
                activityOrThrowable.apply activity@{
                    // The checked item is the current group's stored sort, default 2, so each
                    // group reopens with its own choice marked.
                    SingleChoicePopupWindow(-130F, -6F).apply {
                        setCheckedPosition(selectPreference.getInt(taskStatus.toString(), 2))
                        setItemCheckedListener(singleChoiceListener(this, this@activity, this@TaskModeFragment))
                        create(this@activity, titleItems)
                        show(this@activity.findViewById<IconFontTextView>(R.id.iftActionFirst))
                    }
                }
            }
        }
    }

    // The reload depends only on the request code; the result code and data are not checked.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //reload the task list
        if (requestCode == REQUEST_REFRESH) {
            presenter.loadTaskList(selectPreference.getInt(taskStatus.toString(), 2))
        }
    }

    /** The group popup closed: the arrow turns back. */
    private fun dismissListener(activity: FragmentActivity, fragment: TaskModeFragment): () -> Unit = {
        ViewCompat.animate(activity.findViewById<View>(R.id.iftDropDown)).rotation(0F).setDuration(200).start()
    }

    /** A group was picked: it becomes the current one and its list loads. */
    private fun topItemCheckedListener(activity: FragmentActivity, fragment: TaskModeFragment): (Int) -> Unit = { position ->
        if (position in groupList.indices) {
            // The new group index is stored before notifying the presenter, so any later sort
            // lookup reads the new group's key.
            taskStatus = position
            presenter.onTaskStatusChanged(position)
        }
    }

    /** Opens the group popup under the toolbar as the arrow starts turning. */
    private fun startActionRunnable(popup: TopSingleChoicePopupWindow, activity: FragmentActivity, fragment: TaskModeFragment) =
        Runnable { popup.show(activity.findViewById(R.id.toolbar)) }

    /** A sort order was picked: it is kept for the current group and the list reloads in it. */
    private fun singleChoiceListener(popup: SingleChoicePopupWindow, activity: FragmentActivity, fragment: TaskModeFragment): (Int) -> Unit = { position ->
        if (position >= 0) {
            // Saved under the current group's key before loading; with taskStatus 0 and position
            // 3, key "0" becomes 3 and the list loads with 3.
            selectPreference.edit().putInt(taskStatus.toString(), position).apply()
            presenter.loadTaskList(position)
        }
    }

    companion object {

        /**
         * Request code that makes onActivityResult reload the task list.
         */
        private const val REQUEST_REFRESH = 1
    }
}

/**
 * Finds the first adapter of type [T] along the wrapper chain; null when the list has no adapter.
 */
private inline fun <reified T : RecyclerView.Adapter<*>> RecyclerView.adapterOrThrowable(): T? {
    // With no adapter set it returns null right away.
    var adapter: RecyclerView.Adapter<*>? = this.adapter ?: return null
    // Moves inward through the wrapped adapters until it finds a T or reaches an adapter that is
    // not an AbsAdapterWrapper.
    while (adapter is AbsAdapterWrapper<*> && adapter !is T) {
        adapter = adapter.wrappedAdapter
    }
    // The as? cast binds tighter than the elvis operator, so when the search ends on a non-T
    // adapter this throws instead of returning null.
    return adapter as? T ?: throw IllegalStateException("there are less than 1 ${T::class} instance")
}
