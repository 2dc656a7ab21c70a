/*
 * Shows the tasks of one stage inside one project. The project and stage ids come from the
 * launching intent, and a presenter built in createPresenter loads the data, which the view
 * callbacks below render into a RecyclerView wrapped by a StatusWrapper. The list reloads on
 * pull-to-refresh, on a local "refresh_task" broadcast for the same project, when a sort fails to
 * save, and when a launched screen returns OK. The shared actionState field gates both the
 * broadcast handler and showTaskList, so any non-zero value stops the list from being replaced.
 * Read and write permissions decide which buttons show and whether listing or dragging is allowed.
 */
package com.sysator.cicada.lawcase.stage.task

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.appsdream.nestrefresh.base.AbsRefreshLayout
import cn.appsdream.nestrefresh.base.OnPullListener
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.branezo.recyclerviewhelper.touchevent.addOnItemLongClickListener
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.base.permission.Permissions
import com.sysator.cicada.bean.NormalFilter
import com.sysator.cicada.bean.TaskBean
import com.sysator.cicada.bean.TaskPermission
import com.sysator.cicada.singleClick
import com.sysator.cicada.isNetWorkError
import com.sysator.cicada.showNoPermission
import com.sysator.cicada.startHomePage
import com.sysator.cicada.task.TaskDetailActivity
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.VibratorUtil
import com.sysator.cicada.view.TitleAndMessageDialog
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.refresh.RefreshLayout

class TaskListActivity : PresenterActivity<TaskListContract.Presenter>(), TaskListContract.View {
    override fun getPopBaseView(): ViewGroup {
        return findViewById(R.id.refreshLayout)
    }

    companion object {
        const val REQUEST_RENAME = 0
        const val REQUEST_TASK_DETAIL = 1
        const val REQUEST_NEW_TASK = 2
        const val KEY_PROJECT_ID = "projectId"
        const val KEY_PROJECT_SCOPE = "projectScope"
        const val KEY_STAGE_ID = "stageId"


        /**
         * Builds the launch intent but does not start it. projectId and stageId read their extras
         * back lazily, but nothing in this class reads the scope extra.
         */
        fun open(context: Context, projectId: String, projectScope: String, stageId: String): Intent {
            return Intent(context, TaskListActivity::class.java)
                    .putExtra(KEY_PROJECT_ID, projectId)
                    .putExtra(KEY_PROJECT_SCOPE, projectScope)
                    .putExtra(KEY_STAGE_ID, stageId)

        }
    }

    override fun getContentViewLayoutId(): Int {
        return R.layout.activity_task_list
    }


    //动作状态： 0 普通状态
    internal var actionState = 0
    /**
     * Lazy so the intent is read only when first needed. A missing extra becomes "", so permission
     * checks and the presenter receive an empty id rather than null.
     */
    internal val projectId by lazy { intent.getStringExtra(KEY_PROJECT_ID) ?: "" }
    internal val stageId by lazy { intent.getStringExtra(KEY_STAGE_ID) ?: "" }
    /**
     * Starts at 1 and holds the last status passed to setStatus. onBackPressed returns it to the
     * caller as "CHANGE_STATE".
     */
    private var status = 1


    private val itemTouchHelper: ItemTouchHelper by lazy { itemTouchHelperFor(this) }
    /**
     * Built on first access with the same ids and presenter the activity holds.
     */
    internal val adapter by lazy { TaskListAdapter(this, projectId, stageId, presenter) }
    internal val footer by lazy {
        // Inflated with the RecyclerView as parent for layout params, but not attached (false), so
        // the wrapper decides where it goes.
        CacheViewHolder(layoutInflater.inflate(R.layout.footer_empty, findViewById(R.id.recyclerView), false))
    }
    private val statusWrapper: StatusWrapper<CacheViewHolder> by lazy { statusWrapperFor(this) }

    /**
     * Only statuses 2, 3 and 6 show the badge; for example, 6 selects icon_status_approving, while
     * 1 hides the image and leaves its drawable untouched.
     */
    private fun setStatus(projectStatus: Int) {
        status = projectStatus
        val view = findViewById<ImageView>(R.id.imgStatus)
        view.visibility = if (projectStatus == 3 || projectStatus == 2 || projectStatus == 6)
            View.VISIBLE
        else View.GONE
        if (view.visibility == View.VISIBLE) view.setImageResource(when (projectStatus) {
            6 -> R.drawable.icon_status_approving
            2 -> R.drawable.icon_status_stop
            3 -> R.drawable.icon_status_archive
            else -> R.drawable.icon_status_stop
        })

    }

    /**
     * Ignores broadcasts while actionState is non-zero. Only the project id is compared, not the
     * stage, so any "refresh_task" for this project reloads this list.
     */
    private val myBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (actionState != 0)
                return
            if (TextUtils.equals(intent.action, "refresh_task")) {
                if (TextUtils.equals(intent.getStringExtra(KEY_PROJECT_ID), projectId))
                    presenter.getTaskList()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intentFilter = IntentFilter("refresh_task")
        // Registered here and unregistered in onDestroy; both calls must stay paired to the same
        // receiver instance.
        LocalBroadcastManager.getInstance(this).registerReceiver(myBroadcastReceiver, intentFilter)
    }

    override fun onPermissionChanged() {
        super.onPermissionChanged()
        changeFooterColor()
    }


    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myBroadcastReceiver)
    }

    override fun initView() {
        //点击新建任务
        findViewById<IconFontTextView>(R.id.iftFloatingAction).apply {
            setIcon(0, 16, getString(R.string.icon_add))
            visibility = View.GONE//默认没有新建任务 权限
            singleClick(this) {
                // The OK result for REQUEST_NEW_TASK falls into the else branch of
                // onActivityResult, which reloads the list.
                startActivityWithTransition(TaskDetailActivity.open(this@TaskListActivity, projectId, stageId, null, 1), TaskListActivity.REQUEST_NEW_TASK)
            }
        }

        //返回键
        findViewById<IconFontTextView>(R.id.iftActionLeft).apply {
            setIcon(0, 14, getString(R.string.icon_left_allow))
            singleClick(this) {
                onBackPressed()
            }
        }

        //更多操作 重命名 删除
        if (Permissions.hasWritePermission(projectId, "RENAME_STAGE") || Permissions.hasWritePermission(projectId, "DELETE_STAGE")) {
            findViewById<IconFontTextView>(R.id.iftActionRight).apply {
                visibility = View.VISIBLE
            }
        } else {
            findViewById<IconFontTextView>(R.id.iftActionRight).apply {
                visibility = View.GONE
            }
        }


        findViewById<IconFontTextView>(R.id.iftActionRightSub).apply {
            setIcon(0, 14, resources.getString(R.string.icon_home_filter))
            visibility = View.VISIBLE
            // Builds one filter group with values -1, 0 and 1 under a single title, and passes it
            // to the presenter together with the current selection from getFilterItem.
            singleClick(this) {
                var filterTitle = arrayOf("任务状态")
                val filterMap = ArrayList<ArrayList<NormalFilter>>()
                ArrayList<NormalFilter>().apply {
                    add(NormalFilter("-1", "全部"))
                    add(NormalFilter("0", "未完成"))
                    add(NormalFilter("1", "已完成 "))
                    filterMap.add(this)
                }
                presenter.showFilter(filterMap, presenter.getFilterItem(), filterTitle)
            }
        }

        // The click listener is set whatever the permissions; only the visibility chosen above
        // controls whether it can be reached.
        findViewById<IconFontTextView>(R.id.iftActionRight).apply {
            setIcon(0, 14, getString(R.string.icon_more))
            singleClick(this, moreActionClickListener(this@TaskListActivity))

        }

        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@TaskListActivity)
            addItemDecoration(itemDecorationForTaskList())
            //辅助RecyclerView拖拽
            itemTouchHelper.attachToRecyclerView(this)

            // The RecyclerView's adapter is the StatusWrapper, not TaskListAdapter directly, so
            // status views and the footer are handled by the wrapper.
            adapter = statusWrapper
            // Dragging needs the TASK_CARD_DRAG_FUCNTION write permission and applies only to view
            // types 0 and 1; other rows ignore the long press.
            addOnItemLongClickListener(this) { vh ->
                if (Permissions.hasWritePermission(projectId, "TASK_CARD_DRAG_FUCNTION")) {
                    if (vh.itemViewType == 0 || vh.itemViewType == 1) {
                        itemTouchHelper.startDrag(vh)
                        //开始震动
                        VibratorUtil.Vibrate(this@TaskListActivity, 200)
                    }
                }
            }


        }
        // The initial wrapper status before any data arrives; showTaskList later replaces it with
        // -2 only if the loaded list is empty.
        statusWrapper.currentStatus = -3
        findViewById<RefreshLayout>(R.id.refreshLayout).apply {
            // Only pull-to-refresh is used, so onLoading stays empty.
            setPullLoadEnable(false)
            setOnLoadingListener(object : OnPullListener {
                override fun onRefresh(listLoader: AbsRefreshLayout?) {
                    presenter.getTaskList()
                }

                override fun onLoading(listLoader: AbsRefreshLayout?) {
                }
            })

        }
    }

    override fun showLoadingView(show: Boolean) {
        // Suppresses the generic loading view while the refresh layout is already refreshing or
        // loading more. Hiding it also calls onLoadFinished, which ends a pull that started the
        // request.
        super.showLoadingView(show && !(findViewById<RefreshLayout>(R.id.refreshLayout)?.isRefreshing
                ?: false)
                && !(findViewById<RefreshLayout>(R.id.refreshLayout)?.isLoadingMore ?: false))
        if (!show)
            findViewById<RefreshLayout>(R.id.refreshLayout).onLoadFinished()
    }

    override fun showError(t: Throwable?) {
        // Network errors go through showStatus(-5), which switches the view only when the adapter
        // is empty, so a list already shown stays visible.
        if (t != null && isNetWorkError(t)) {
            showStatus(-5)
        } else {
            super.showError(t)
        }
    }

    override fun showTaskList(taskList: List<TaskBean>) {
        // Without PRO_TASK read permission, nothing is rendered and the no-permission screen is
        // shown instead.
        if (!Permissions.hasReadPermission(projectId, "PRO_TASK")) {
            showNoPermission(this)
            return
        }
        // A response that arrives while actionState is non-zero, or while the RecyclerView is
        // laying out or animating, is dropped, not queued.
        if (actionState != 0 || findViewById<RecyclerView>(R.id.recyclerView)?.isComputingLayout == true || findViewById<RecyclerView>(R.id.recyclerView)?.isAnimating == true)
            return
        changeFooterColor()

        adapter.refresh(taskList, null)
        // Status -2 is applied only when the new list is empty; otherwise the current status is
        // left alone.
        statusWrapper.setCurrentStatusIf(-2) {
            taskList.isEmpty()
        }
        findViewById<RecyclerView>(R.id.recyclerView)?.scrollToPosition(0)
    }

    override fun responseTaskListPermission(taskPermissionList: Map<String, TaskPermission>) {
        // Clearing first means ids missing from the new map lose their old permissions;
        // notifyDataSetChanged then rebinds every row.
        adapter.taskMap.clear()
        taskPermissionList.forEach {
            adapter.taskMap[it.key] = it.value
        }
        adapter.notifyDataSetChanged()
    }

    override fun showProjectStatus(status: Int) {
        setStatus(status)
    }

    override fun showStageTitle(stageName: String) {
        findViewById<IconFontTextView>(R.id.iftTitle).text = stageName
    }

    /**
     * A 200 changes nothing locally; any other code only shows a toast.
     */
    override fun showModifyNameSuccess(resultCode: Int) {
        if (resultCode == 200) {
            //修改成功

        } else {
            ToastUtils.showToast("操作失败，请重试", false)
        }
    }

    override fun showDeleteTaskSuccess(resultCode: Int) {
        if (resultCode == 200) {
            // onBackPressed sets the result again with the intent attached, so the caller receives
            // RESULT_OK plus CHANGE_STATE.
            setResult(Activity.RESULT_OK)
            onBackPressed()
        } else {
            ToastUtils.showToast("操作失败，请重试", false)
        }
    }

    override fun showChangeSortSuccess(resultCode: Int) {
        // On failure, reloading from the presenter replaces the local order with the server's.
        if (resultCode != 200) {
            ToastUtils.showToast("操作失败，请重试", false)
            //如果保存失败则刷新
            presenter.getTaskList()

        }
    }

    override fun showChangeTaskStatus(taskId: Long, status: Int) {
        // A task id not present in the adapter is ignored. Otherwise the bean is changed in place
        // and every row is rebound.
        val index = adapter.indexOfFirst { it.id == taskId }
        if (index < 0) return
        adapter.get(index).task_status = status
        adapter.notifyDataSetChanged()
    }

    override fun createPresenter(): TaskListPresenter {
        return TaskListPresenter(this, TaskListModule(), projectId, stageId)
    }


    /**
     * With isRemoveData the adapter is emptied first, so the status switch that follows always
     * applies; by default it applies only to an empty list.
     */
    private fun showStatus(status: Int, isRemoveData: Boolean = false) {
        if (isRemoveData) {
            adapter.clear()
        }
        //当且仅当，列表为空的时候，切换状态
        statusWrapper.setCurrentStatusIf(status) {
            adapter.isEmpty()
        }
    }


    internal fun showDeleteDialog(stageId: String) {
        // newInstance may return null, in which case no dialog is shown. The stageId parameter
        // shadows the property of the same name.
        TitleAndMessageDialog.newInstance("确认删除", "任务删除后无法恢复，请谨慎操作", "删除", "取消")?.apply {
            setOnClickListener(DialogInterface.OnClickListener { _, which ->
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // Only the positive button deletes; cancelling or dismissing does nothing.
                    presenter.deleteStage(stageId)
                }
            })
        }?.show(supportFragmentManager, "delete")
    }

    /**
     * Only toggles the visibility of the floating add button based on ADD_TASK; no colour is
     * changed.
     */
    private fun changeFooterColor() {
        findViewById<IconFontTextView>(R.id.iftFloatingAction).apply {
            //判断是否有新建权限
            visibility = if (Permissions.hasWritePermission(projectId, "ADD_TASK")) View.VISIBLE else View.GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any result other than OK is ignored. A rename with a non-empty "response_name" renames
        // the stage, and every other OK result, including a rename with no data, reloads the list.
        if (resultCode == Activity.RESULT_OK) {
            when {
                requestCode == REQUEST_RENAME && data != null -> {
                    val name = data.getStringExtra("response_name")
                    if (!name.isNullOrEmpty()) presenter.modifyStageName(name)
                }
                else -> {
                    presenter.getTaskList()
                }
            }
        }

    }

    override fun onBackPressed() {
        // When this is the task root, the home page is started before this screen finishes.
        if (isTaskRoot) {
            startHomePage(this, true)
        }
        val bundle = Bundle()
        bundle.putInt("CHANGE_STATE", status)
        // The status is written into this activity's own launching intent, so the result carries
        // the original extras plus CHANGE_STATE.
        intent.putExtras(bundle)
        setResult(Activity.RESULT_OK, intent)
        super.onBackPressed()

    }

}
