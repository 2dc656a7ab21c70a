/*
 * Shows either a form for creating a task or the detail screen of an existing task, chosen by the
 * "from" extra, which also picks the theme, presenter, icons and which controls are visible. The
 * presenter is handed to the adapter in createPresenter, and then calls back the View methods
 * here. Each callback mutates adapter.taskDetailBean and redraws only the affected adapter group
 * (header, children or footer, addressed by group index) or the whole list. statusWrapper wraps
 * the adapter and swaps between a blank placeholder and a network-error view while no items exist.
 * Sub-screens report back through onActivityResult, which forwards their data to the presenter or
 * reloads the task.
 */
package com.sysator.cicada.task

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space

import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import cn.appsdream.nestrefresh.base.AbsRefreshLayout
import cn.appsdream.nestrefresh.base.OnPullListener

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.GestureDetectorHolder
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.base.permission.Permissions
import com.sysator.cicada.bean.ChildTaskBean
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.bean.TaskBean
import com.sysator.cicada.bean.TaskCommentBean
import com.sysator.cicada.bean.TaskDetailBean
import com.sysator.cicada.bean.TaskPermission
import com.sysator.cicada.task.comment.CommentPublishActivity
import com.sysator.cicada.utils.NetworkUtils
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.ControlToast
import com.sysator.cicada.view.TitleAndMessageDialog
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow
import com.sysator.cicada.view.refresh.RefreshLayout
import com.sysator.cicada.singleClick
import com.sysator.cicada.isNetWorkError
import com.sysator.cicada.showNoPermission
import com.sysator.cicada.startHomePage

/**
 * 描述： 任务详情
 */

class TaskDetailActivity : PresenterActivity<TaskDetailContract.Presenter>(), TaskDetailContract.View {

    /**
     * Missing id extras read as empty strings; the values are read once, on first access, after
     * the intent is available.
     */
    private val projectId: String by lazy { intent.getStringExtra("projectId") ?: "" }
    private val stageId: String by lazy { intent.getStringExtra("stageId") ?: "" }
    private val taskId: String by lazy { intent.getStringExtra("taskId") ?: "" }
    /**
     * A missing "from" extra defaults to FROM_CREATE, so the screen falls back to creation mode.
     */
    private val from: Int by lazy { intent.getIntExtra("from", FROM_CREATE) }

    /**
     * The adapter receives the same ids and mode as the activity, so creation-only and detail-only
     * rows stay consistent with the toolbar.
     */
    private val adapter: TaskDetailAdapter by lazy { TaskDetailAdapter(this, projectId, stageId, taskId, from) }
    /**
     * Status -3 is an empty Space placeholder and -5 a network-error view; -5 looks up
     * recyclerView, so this must first be touched after the content view is set, which initView
     * does when assigning the adapter.
     */
    private val statusWrapper: StatusWrapper<CacheViewHolder> by lazy {
        StatusWrapper<CacheViewHolder>()
                .let {
                    it.setClient(adapter)
                    it.addStatusView(-3, CacheViewHolder(Space(this)))
                    it.addStatusView(-5, GlobeStatusViewHolder.globalNetworkError(findViewById<RecyclerView>(R.id.recyclerView)))
                    it.setCurrentStatus(-3)
                    it
                }
    }

    private val gestureDetectorHolder: GestureDetectorHolder by lazy { GestureDetectorHolder(this) }

    /**
     * Stays null unless the task was deleted; onBackPressed passes it to setResult, so the caller
     * sees a "delete" flag only after a deletion.
     */
    private var resultData: Intent? = null

    override fun getContentViewLayoutId(): Int {
        return R.layout.activity_task_detail
    }

    /**
     * setTheme has to run before super.onCreate for the window animation style to take effect:
     * creation slides in from the bottom, every other mode from the right.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        if (from == FROM_CREATE) {
            setTheme(R.style.AppTheme_SlideBottomAnimation)
        } else {
            setTheme(R.style.AppTheme_SlideRightAnimation)
        }
        super.onCreate(savedInstanceState)
    }

    /**
     * Creation mode gets AddTaskPresenter without a task id; any other mode gets
     * TaskDetailPresenter. The chosen presenter is also stored in the adapter so row views can
     * forward user actions to it.
     */
    override fun createPresenter(): TaskDetailContract.Presenter {
        val taskModule = TaskModule()
        return (if (from == FROM_CREATE)
            AddTaskPresenter(this, taskModule, projectId, stageId) as TaskDetailContract.Presenter
        else TaskDetailPresenter(this, taskModule, projectId, stageId, taskId) as TaskDetailContract.Presenter)
                .also { adapter.presenter = it }
    }

    override fun initView() {
        findViewById<IconFontTextView>(R.id.iftActionLeft).let {
            // Creation shows a close icon, detail a back arrow; both just run onBackPressed.
            it.setIcon(0, 14, getString(if (from == FROM_CREATE) R.string.icon_close else R.string.icon_left_allow))
            it.singleClick { onBackPressed() }
        }

        findViewById<IconFontTextView>(R.id.iftTitle).let { it.text = if (from == FROM_CREATE) "新建任务" else "任务详情" }

        // The right action is shown in creation mode, or in detail mode only when the user holds
        // DELETE_TASK write permission.
        if (from == FROM_CREATE || Permissions.hasWritePermission(projectId, "DELETE_TASK")) {
            findViewById<IconFontTextView>(R.id.iftActionRight).let {
                it.visibility = View.VISIBLE
            }
        } else {
            findViewById<IconFontTextView>(R.id.iftActionRight).let {
                it.visibility = View.GONE
            }
        }

        findViewById<IconFontTextView>(R.id.iftActionRight).also {
            if (from == FROM_CREATE) {
                it.setIcon(0, 18, getString(R.string.icon_ensure))
                it.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
                it.singleClick {
                    // An empty name is not submitted; the adapter is flagged instead.
                    // showAddTaskError makes this button clickable again after a failed add.
                    if (adapter.taskDetailBean.name.isEmpty()) {
                        adapter.isEmptyName = true
                    } else {
                        presenter.onDoneClick(adapter.taskDetailBean)
                    }
                }
            } else {
                if (Permissions.hasWritePermission(projectId, "DELETE_TASK")) {
                    it.setIcon(0, 14, getString(R.string.icon_more))
                    it.singleClick {
                        // The bottom popup has a single "delete" item, so any item tap opens the
                        // confirmation dialog; only the positive button calls onTaskDelete, whose
                        // outcome arrives in showTaskDelete.
                        BottomActionPopupWindow(this).let { popup ->
                            popup.setTitle("任务操作")
                            popup.setCancel("取消")
                            popup.setItems(arrayListOf("删除"))
                            popup.setColor(R.color.colorError)
                            popup.setItemCheckedListener {
                                TitleAndMessageDialog.newInstance("确认删除", "任务删除后无法恢复，请谨慎操作", "删除", "取消")
                                        .setOnClickListener(
                                                DialogInterface.OnClickListener { _, p1 ->
                                                    if (p1 == DialogInterface.BUTTON_POSITIVE)
                                                        presenter.onTaskDelete()
                                                }
                                        ).show(supportFragmentManager, "delete")
                            }

                            popup.show(findViewById<RecyclerView>(R.id.recyclerView))
                        }
                    }
                }
            }
        }

        findViewById<RecyclerView>(R.id.recyclerView).let {
            // Predictive item animations are turned off here, and all item animator durations are
            // set to zero below, so the frequent partial redraws (changeHeader, changeFooter,
            // changeChild) apply instantly without crossfades.
            val layoutManager = object : LinearLayoutManager(this) {
                override fun supportsPredictiveItemAnimations(): Boolean {
                    return false
                }
            }
            layoutManager.isAutoMeasureEnabled = true
            it.layoutManager = layoutManager
            it.addItemDecoration(OptionsDividerItemDecoration())
            it.addItemDecoration(CommentOptionFileDecoration())
            (it.itemAnimator as SimpleItemAnimator).apply {
                supportsChangeAnimations = false
                removeDuration = 0
                addDuration = 0
                changeDuration = 0
            }
            it.adapter = statusWrapper
        }

        findViewById<RefreshLayout>(R.id.refreshLayout).let {
            // Pull-to-refresh is disabled; load-more exists only for an existing task, because a
            // new task has no comments or records to page.
            it.setPullRefreshEnable(false)
            it.setPullLoadEnable(from != FROM_CREATE)
            it.setOnLoadingListener(object : OnPullListener {
                override fun onLoading(listLoader: AbsRefreshLayout) {
                    // Fewer than a full page of 20 loaded: reload the list, otherwise page after the last item
                    when (adapter.selectedTab) {
                        0 -> {
                            adapter.taskDetailBean.comments.let {
                                // lastIndex is -1 for an empty list and 18 for 19 items, so both
                                // reload page one; with 20 items lastIndex is 19 and the id of the
                                // 20th item is sent as the paging cursor. Tab 0 pages comments,
                                // tab 1 records.
                                if (it.lastIndex in -1..18) {
                                    presenter.onRefreshComment()
                                } else {
                                    presenter.onLoadMoreComment(it[it.lastIndex].id)
                                }
                            }
                        }

                        1 -> {
                            adapter.taskDetailBean.records.let {
                                if (it.lastIndex in -1..18) {
                                    presenter.onRefreshRecord()
                                } else {
                                    presenter.onLoadMoreRecord(it[it.lastIndex].id)
                                }
                            }
                        }
                    }
                }

                // Left empty because pull-to-refresh is disabled above.
                override fun onRefresh(listLoader: AbsRefreshLayout?) {
                }
            })
        }

        findViewById<LinearLayout>(R.id.btnComment).let {
            // The comment button is shown only for an existing task, since creation mode has no
            // task id to comment on.
            it.visibility = if (from != FROM_CREATE) View.VISIBLE else View.GONE
            it.singleClick {
                // Without PRO_TASK write permission the click stops here; the toast appears only
                // when shouldToast allows it for this project. Otherwise the publish screen opens,
                // and its result reloads the whole task detail.
                if (!Permissions.hasWritePermission(projectId, "PRO_TASK")) {
                    if (Permissions.shouldToast(projectId)) {
                        ToastUtils.showToast("你没有操作权限")
                    }
                    return@singleClick
                }
                startActivityWithTransition(CommentPublishActivity.open(this, projectId, taskId), REQUEST_CODE_COMMENT)
            }
        }
    }

    /**
     * super receives the event only when the holder returns true; otherwise the short-circuit
     * returns false and the views never see the touch. The toolbar buttons and comment button are
     * passed to the holder.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return gestureDetectorHolder.dispatchMotionEvent(ev,
                findViewById(R.id.iftActionLeft),
                findViewById(R.id.iftActionRight),
                findViewById(R.id.btnComment)) && super.dispatchTouchEvent(ev)
    }

    /**
     * The base loading view is suppressed while the refresh layout already shows its own refresh
     * or load-more indicator. Hiding always ends the load-more state, which is what stops the
     * spinner started by onLoading.
     */
    override fun showLoadingView(show: Boolean) {
        super.showLoadingView(show && !findViewById<RefreshLayout>(R.id.refreshLayout).isRefreshing
                && !findViewById<RefreshLayout>(R.id.refreshLayout).isLoadingMore)
        if (!show) {
            findViewById<RefreshLayout>(R.id.refreshLayout).onLoadFinished()
        }
    }

    override fun showError(t: Throwable?) {
        // A network error switches to the -5 status view, but showStatus only switches while the
        // adapter has no items, so an already loaded task stays visible.
        if (t != null && t.isNetWorkError()) {
            showStatus(-5)
        } else {
            super.showError(t)
        }
    }

    override fun showTaskDetail(taskDetailBean: TaskDetailBean) {
        // Without read permission on PRO_TASK the user is sent to the no-permission handling and
        // the bean is never applied.
        if (!Permissions.hasReadPermission(projectId, "PRO_TASK")) {
            showNoPermission(this)
            return
        }
        adapter.taskDetailBean = taskDetailBean
        findViewById<ImageView>(R.id.imgStatus).let {
            // Project status 2, 3 or 6 shows a badge; for any other value the else image is set
            // but the view is hidden.
            it.visibility = if (taskDetailBean.projectStatus == 2 || taskDetailBean.projectStatus == 3 || taskDetailBean.projectStatus == 6) View.VISIBLE else View.GONE
            it.setImageResource(when (taskDetailBean.projectStatus) {
                2 -> R.drawable.icon_status_stop
                3 -> R.drawable.icon_status_archive
                6 -> R.drawable.icon_status_approving
                else -> R.drawable.icon_status_archive
            })
        }
        // Replaces the network-error view with the blank placeholder, again only while the adapter
        // has no items.
        showStatus(-3)
    }

    override fun showTaskDone(b: Boolean) {
        if (b) {
            // A successful toggle flips status locally: 1 becomes 0, and any other value becomes
            // 1. Header 0 is redrawn either way, so a failed toggle redraws the unchanged state.
            adapter.taskDetailBean.status = if (adapter.taskDetailBean.status == 1) 0 else 1
        }
        adapter.changeHeader(0)
    }

    override fun showAddTaskComplete(caseStageBean: TaskBean) {
        if (from == FROM_CREATE) {
            // Only creation mode returns RESULT_OK here; the back handling below then sets the
            // result again.
            setResult(Activity.RESULT_OK, Intent())
        }
        onBackPressed()
    }

    override fun showTaskNameUpdate(newTaskName: String) {
        // The name is changed in the bean without redrawing.
        adapter.taskDetailBean.name = newTaskName
    }

    override fun showChildTaskUpdate(childTaskId: String, content: String) {
        // The child task is matched by id; no match leaves the list unchanged, and nothing is
        // redrawn.
        adapter.taskDetailBean.checkInfo.find { it.id == childTaskId }?.run {
            this.content = content
        }
    }

    override fun showDispatchUpdate(memberBeen: ArrayList<MemberBean>) {
        adapter.taskDetailBean.assigned = memberBeen
        // In detail mode the presenter is subscribed again to reload the task; creation mode has
        // no server task yet. Footer 0 is redrawn in both modes.
        if (FROM_CREATE != from) {
            presenter.subscribe()
        }
        adapter.changeFooter(0)
    }

    override fun showFallowUpdate(memberBeen: ArrayList<MemberBean>) {
        adapter.taskDetailBean.focus = memberBeen
        adapter.notifyDataSetChanged()
    }

    override fun showDescriptionUpdate(description: String) {
        adapter.taskDetailBean.description = description
        adapter.changeHeader(0)
    }

    override fun responseTaskPermission(taskPermission: TaskPermission) {
        adapter.taskPermission = taskPermission
        adapter.notifyDataSetChanged()
    }

    override fun showTimeOut(time: String) {
        adapter.taskDetailBean.endTime = time
        // Clearing the end time also sets telNotify to 0 in the bean.
        if (time.isEmpty()) {
            adapter.taskDetailBean.telNotify = 0
        }
        adapter.changeFooter(0)
    }

    override fun showAddChildTask(taskBean: ChildTaskBean) {
        // The child is appended to checkInfo and group 0 is told its children were inserted.
        adapter.taskDetailBean.checkInfo.add(taskBean)
        adapter.insertChildren(0)
    }

    override fun showDeleteChildTask(childTaskBean: ChildTaskBean) {
        adapter.taskDetailBean.checkInfo.let { list ->
            list.indexOfFirst { childTaskBean.id == it.id }.let { index ->
                if (index in 0..list.lastIndex) index else null
            }?.let {
                list.removeAt(it)
                adapter.changeChildren(0)
            }
        }
    }

    override fun showRefreshRecord(results: ArrayList<TaskCommentBean>) {
        // A refresh replaces the whole record list, so every row is rebound; load-more appends and
        // redraws only group 2.
        adapter.taskDetailBean.records = results
        adapter.notifyDataSetChanged()
    }

    override fun showLoadMoreRecord(results: ArrayList<TaskCommentBean>) {
        adapter.taskDetailBean.records.addAll(results)
        adapter.changeChildren(2)
    }

    override fun showAutoNotify(autoNotify: Boolean) {
        // On true, isNotify flips between 1 and 0 with no redraw; on false, footer 1 is redrawn
        // from the unchanged bean.
        if (autoNotify)
            adapter.taskDetailBean.isNotify = if (adapter.taskDetailBean.isNotify == 1) 0 else 1
        else
            adapter.changeFooter(1)
    }

    override fun showChildTaskDoneStatus(childTaskId: String, aBoolean: Boolean) {
        adapter.taskDetailBean.checkInfo.let { list ->
            list.indexOfFirst { it.id == childTaskId }.takeIf { it in 0 until list.size }?.let { index ->
                list[index].completeStage = if (list[index].completeStage == 1) 0 else 1
                adapter.changeChild(0, index)
            }
        }
    }

    override fun showTaskDelete(delete: Boolean, showToast: Boolean) {
        if (delete) {
            // Set before leaving so onBackPressed passes the "delete" flag back to the caller.
            resultData = Intent().putExtra("delete", true)
            if (showToast) {
                ToastUtils.showToast("任务已被删除", false)
                // With a toast, leaving waits 500 ms so the message appears before the screen
                // closes; the delay is posted on the list view.
                findViewById<RecyclerView>(R.id.recyclerView).postDelayed({
                    onBackPressed()
                }, 500)
            } else {
                onBackPressed()
            }
        }
    }

    override fun showOptionUnlinked(optionId: String) {
        adapter.taskDetailBean.options.let { list ->
            list.indexOfFirst { it.id == optionId }.takeIf { it in 0 until list.size }?.let {
                list.removeAt(it)
                adapter.removeChild(1, it)
            }
        }
    }

    override fun showAddTaskError() {
        findViewById<IconFontTextView>(R.id.iftActionRight).let {
            // Makes the confirm button usable again after a failed add.
            it.isClickable = true
        }
    }

    override fun showCommentDelete(commentId: String) {
        // The comment is removed through commentHelper, then group 2 is redrawn.
        adapter.commentHelper.remove(commentId)
        adapter.changeChildren(2)
    }

    override fun showRefreshComment(commentBeen: ArrayList<TaskCommentBean>) {
        // The helper and the bean are both given this same list instance.
        adapter.commentHelper.setCommentBeen(commentBeen)
        adapter.taskDetailBean.comments = commentBeen
        adapter.notifyDataSetChanged()
    }

    override fun showLoadMoreComment(commentBeen: ArrayList<TaskCommentBean>) {
        adapter.commentHelper.addCommentBeen(commentBeen)
        adapter.taskDetailBean.comments.addAll(commentBeen)
        adapter.changeChildren(2)
    }

    override fun showTelephoneNotify(telephoneNotify: Int) {
        adapter.taskDetailBean.telNotify = telephoneNotify
        adapter.changeFooter(2)
    }

    override fun showTaskTimeUpdatedStatus(taskTime: String?) {
        // Null or empty means the update failed and only a toast is shown; otherwise footer 0 is
        // redrawn in a posted runnable on the list view.
        if (taskTime.isNullOrEmpty()) {
            ToastUtils.showToast("操作失败")
        } else {
            findViewById<RecyclerView>(R.id.recyclerView).post {
                adapter.changeFooter(0)
            }
        }
    }

    override fun showOptionsUploadFailed(fileBean: FileBean) {
        // One toast is shown per failure report, whatever file it names.
        ControlToast.show(findViewById<RecyclerView>(R.id.recyclerView)
                ?: throw NullPointerException(), "部分文件上传失败", Gravity.CENTER)
    }

    override fun showOptionsUploadSuccess(fileBeans: ArrayList<FileBean>) {
        // The group 1 count is read before options is replaced: with 0 rows before, the uploaded
        // files are inserted; with, say, 2 rows before and 3 uploaded, the group is redrawn
        // instead.
        adapter.getChildrenCount(1).let {
            adapter.taskDetailBean.options = fileBeans
            if (it == 0) {
                adapter.insertChildren(1)
            } else {
                adapter.changeChildren(1)
            }
        }
    }

    override fun showTabSelected(position: Int) {
        findViewById<LinearLayout>(R.id.btnComment).let {
            // The comment button is visible only on tab 0, the comments tab.
            it.visibility = if (position == 0) View.VISIBLE else View.GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A successful time edit reloads the whole task even when no data came back; every other
        // request needs RESULT_OK and non-null data.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_TIME) {
            presenter.subscribe()
            return
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            return
        }
        when (requestCode) {
            REQUEST_CODE_DESCRIPTION -> {
                val descriptionContent = data.getStringExtra("description")
                presenter.onDescriptionUpdate(descriptionContent)
            }
            REQUEST_CODE_DISPATCH -> {
                val memberBeen = data.getParcelableArrayListExtra<MemberBean>("users")
                presenter.onDispatch(memberBeen)
            }
            REQUEST_CODE_FALLOW -> {
                val memberBeen = data.getParcelableArrayListExtra<MemberBean>("users")
                presenter.onFallow(memberBeen)
            }
            REQUEST_CODE_COMMENT -> presenter.onGetTaskDetail(taskId)
            REQUEST_CODE_LINK -> {
                // In creation mode no task exists on the server yet, so the returned links are
                // kept locally in the bean; otherwise the task is reloaded.
                if (from == FROM_CREATE) {
                    adapter.taskDetailBean.options = data.getParcelableArrayListExtra("link")
                    adapter.changeChildren(1)
                } else {
                    presenter.onGetTaskDetail(taskId)
                }
            }
            REQUEST_CODE_UPLOAD -> {
                // Without a network the picture paths are dropped and only a toast is shown.
                if (NetworkUtils.isNetworkValid()) {
                    ControlToast.show(findViewById<RecyclerView>(R.id.recyclerView), "上传中，请稍后", Gravity.CENTER)
                    presenter.onUploadOptions(data.getStringArrayListExtra("pictures"))
                } else {
                    ToastUtils.showToast("网络异常，请检查网络连接")
                }
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // KEYCODE_UNKNOWN is handled exactly like back.
        if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {
            onBackPressed()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onBackPressed() {
        // When this is the only activity in its task, the home page is started first, so leaving
        // does not exit the app.
        if (isTaskRoot) {
            startHomePage(this, true)
        }
        try {
            // RESULT_OK with resultData is set on every exit, the calendar is told to update, and
            // if any step throws, finish still closes the screen.
            setResult(Activity.RESULT_OK, resultData)
            sendBroadcastUpdateCalendar()
            super.onBackPressed()
        } catch (e: Exception) {
            finish()
        }
    }

    private fun sendBroadcastUpdateCalendar() {
        // Receivers registered through LocalBroadcastManager for this action string within the
        // same app receive it.
        LocalBroadcastManager.getInstance(this)
                .sendBroadcast(Intent("com.sysator.cicada.todo.calendar.new.CalendarFragment"))
    }

    /**
     * The status switches only while the adapter has no items, or when force is true; every call
     * here leaves force at false.
     */
    private fun showStatus(status: Int, force: Boolean = false) {
        statusWrapper.setCurrentStatusIf(status) {
            adapter.itemCount == 0 || force
        }
    }

    companion object {
        /**
         * Launch modes read from the "from" extra; only FROM_CREATE is tested here, so the other
         * two behave identically in this class.
         */
        const val FROM_CREATE = 1
        const val FROM_TASK_LIST = 2
        const val FROM_OTHERS = 3
        /**
         * Request codes for sub-screens; each value differs, which the when in onActivityResult
         * relies on.
         */
        const val REQUEST_CODE_DESCRIPTION = 2
        const val REQUEST_CODE_DISPATCH = 3
        const val REQUEST_CODE_FALLOW = 4
        const val REQUEST_CODE_COMMENT = 5
        const val REQUEST_CODE_LINK = 6
        const val REQUEST_CODE_UPLOAD = 7
        const val REQUEST_CODE_TIME = 8

        /**
         * taskId may be null, for example when creating; the lazy getter above then reads it as an
         * empty string.
         */
        fun open(context: Context, projectId: String, stageId: String, taskId: String?, from: Int): Intent {
            return Intent(context, TaskDetailActivity::class.java)
                    .putExtra("projectId", projectId)
                    .putExtra("stageId", stageId)
                    .putExtra("taskId", taskId)
                    .putExtra("from", from)
        }
    }
}
