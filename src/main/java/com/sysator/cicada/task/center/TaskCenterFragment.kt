/*
 * Shows one scope's tasks in a paged pull-to-refresh list backed by TaskCenterPresenter. Refresh
 * resets the shared taskReqVO to page 1 and load-more advances it; both send it to the presenter,
 * which answers through onTaskListRefresh, onTaskListLoadMore or showError. A StatusWrapper around
 * the adapter shows an empty view when no rows remain and a retry view after an error. Completion
 * toggles go to the presenter; on success the row is updated or removed here, and other screens
 * are told to refresh.
 */
package com.sysator.cicada.task.center

import android.app.Activity
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import cn.appsdream.nestrefresh.base.AbsRefreshLayout
import cn.appsdream.nestrefresh.base.OnPullListener
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.base.mvp.PresenterFragment
import com.sysator.cicada.bean.PageTaskResponse
import com.sysator.cicada.bean.SelectedNormalFilter
import com.sysator.cicada.bean.TaskPermission
import com.sysator.cicada.bean.TaskVO
import com.sysator.cicada.cooperate.activity.projectdetail.ProjectDetailInterceptor
import com.sysator.cicada.cooperate.activity.projectdetail.RefreshAgent
import com.sysator.cicada.home.HomeTODOFragment
import com.sysator.cicada.singleClick
import com.sysator.cicada.view.iconfont.IconFontTextView
import kotlinx.android.synthetic.main.frag_task_center.*
import org.simple.eventbus.EventBus
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import java.util.ArrayList
import com.sysator.cicada.R

/**
 * description ： 任务
 */
class TaskCenterFragment : PresenterFragment<TaskCenterPresenter>(), TaskCenterContract.View,
    RefreshAgent {

    private val map = hashMapOf<String, TaskPermission>()

    internal val taskAdapter: TaskAdapter by lazy { TaskAdapter() }

    /**
     * One request object is kept for the fragment's life, so page number, scope and filters
     * persist between refreshes; scope comes from the SCOPE argument, or 0 when no arguments are
     * set.
     */
    private val taskReqVO: TaskReqVO by lazy {
        TaskReqVO().apply {
            arguments?.apply {
                scope = getInt(SCOPE, 0)
            }
        }
    }

    /**
     * Built on first use from mRecyclerView, so it must not be touched before the view exists;
     * initView is where it is first read. Status -2 is the empty view and -5 the network-error
     * view whose button reruns refresh.
     */
    private val statusWrapper: StatusWrapper<CacheViewHolder> by lazy {
        StatusWrapper<CacheViewHolder>().apply {
            setClient(taskAdapter)
            addStatusView(-2, GlobeStatusViewHolder.globalEmptyHolder(mRecyclerView).apply {
                containerView.findViewById<IconFontTextView>(R.id.iftEmpty)
                    .setIcon(0, 72, R.string.icon_no_task_todo)
                containerView.findViewById<TextView>(R.id.txtEmptyMessage).text = "太棒了吧，任务都做完了！"
            })

            addStatusView(-5, GlobeStatusViewHolder.globalSingleActionHolder2(mRecyclerView).apply {
                containerView.findViewById<IconFontTextView>(R.id.iftStatus)
                    .setIcon(0, 72, R.string.icon_network_error)
                containerView.findViewById<TextView>(R.id.txtActionMessage).text =
                    "网络错误，点击按钮重试"
                containerView.findViewById<Button>(R.id.txtAction).text = "重试"
                containerView.findViewById<Button>(R.id.txtAction).singleClick {
                    refresh()
                }
            })

            currentStatus = -1
        }
    }

    companion object {
        const val IS_HOME = "is_home"
        const val SCOPE = "scope"
        const val REQUEST_REFRESH = 1200
        /**
         * isHome only controls whether pull-to-refresh is enabled in initView.
         */
        fun newInstance(scope: Int, isHome: Boolean = false): TaskCenterFragment =
            TaskCenterFragment().apply {
                arguments = Bundle().apply {
                    putInt(SCOPE, scope)
                    putBoolean(IS_HOME, isHome)
                }
            }

    }

    override fun initView() {

        taskAdapter.setCompleteClickBlock {
            presenter.apply {
                // Sends the opposite status: a task at 0 is requested as 1, anything else as 0.
                setTaskComplete(it.taskId, it.projectId, if (it.taskStatus == 0) 1 else 0)
            }
        }
        // The detail screen is started for a result so that returning with RESULT_OK triggers a
        // reload in onActivityResult.
        taskAdapter.setOpenClickBlock { data ->
            ProjectDetailInterceptor.goTaskDetailActivity(
                activityOrThrowable, data.projectId, data.stageId, data.taskId, true,
                REQUEST_REFRESH
            )
        }
        mRecyclerView.let {
            it.layoutManager = LinearLayoutManager(requireContext())

            it.adapter = statusWrapper
        }

        refreshLayout.setOnLoadingListener(object : OnPullListener {
            override fun onLoading(listLoader: AbsRefreshLayout?) {
                // The page is advanced before the request, so page 1 after refresh becomes 2 on
                // the first load-more.
                taskReqVO.current += 1
                presenter.loadMore(taskReqVO)
            }

            override fun onRefresh(listLoader: AbsRefreshLayout?) {
                refresh()
            }

        })

        arguments?.also {
            if (it.getBoolean(IS_HOME, false)) {
                refreshLayout.setPullRefreshEnable(false)
            } else refreshLayout.setPullRefreshEnable(true)
        }

        // Starts the first load through the pull listener's onRefresh, even when manual
        // pull-to-refresh is disabled.
        refreshLayout.autoRefresh()
    }

    override fun refresh(isLoading: Boolean) {
        // Resets paging so the presenter replaces the list rather than appending to it.
        taskReqVO.current = 1
        presenter.refreshTask(taskReqVO, isLoading)
    }

    override fun onTaskListRefresh(page: PageTaskResponse<TaskVO>) {
        // Load-more is re-enabled on every refresh, since an earlier last page may have turned it
        // off.
        refreshLayout.setPullLoadEnable(true)

        this@TaskCenterFragment.map.clear()
        for ((k, v) in map) {
            this@TaskCenterFragment.map[k] = v
        }
        taskAdapter.refresh(page.records ?: arrayListOf(), null)
        // Paging ends when the server total equals the rows held; for example, total 25 with 25
        // rows disables further loads.
        if (page.total == taskAdapter.size) {
            refreshLayout.setPullLoadEnable(false)
        }

        // Switches to the empty view only when the list has no rows.
        statusWrapper.setCurrentStatusIf(-2) {
            taskAdapter.size == 0
        }
        (parentFragment as? HomeTODOFragment)?.setNoticeCount(
            page.upcomingCount,
            page.overdueCount
        )
    }

    override fun onTaskListLoadMore(page: PageTaskResponse<TaskVO>) {
        for ((k, v) in map) {
            this@TaskCenterFragment.map[k] = v
        }
        // Null records are treated as an empty page, so the adapter is left unchanged.
        taskAdapter.addAll(page.records ?: arrayListOf())
        if (page.total == taskAdapter.size) {
            refreshLayout.setPullLoadEnable(false)
        }
        statusWrapper.setCurrentStatusIf(-2) {
            taskAdapter.size == 0
        }
    }


    override fun onTaskCompleteChangeSuccess(taskId: String) {
        // In scope 0 the task stays listed and only its status flips; in any other scope the
        // completed task is removed from the list.
        if (taskReqVO.scope == 0) {
            taskAdapter.indexOfFirst { it.taskId == taskId }.takeIf { it != -1 }?.let {
                val data = taskAdapter[it]
                if (data.taskStatus == 1) {
                    data.taskStatus = 0
                } else {
                    data.taskStatus = 1
                }
                taskAdapter.notifyItemChanged(it)
            }

        } else {
            taskAdapter.indexOfFirst {
                it.taskId == taskId

            }.takeIf { it != -1 }?.let {
                taskAdapter.removeAt(it)
            }
        }

        // Broadcasts the string "1" under the "refreshTask" tag so listening screens reload, then
        // asks a hosting TaskCenterActivity to refresh.
        EventBus.getDefault().post("1", "refreshTask")

        (activity as? TaskCenterActivity)?.refresh()
    }

    override fun showError(t: Throwable?) {
        super.showError(t)
        // Any error replaces the list with the retry view.
        statusWrapper.setCurrentStatus_2(-5)
    }

    override fun createPresenter(): TaskCenterPresenter {
        return TaskCenterPresenter(this, TaskCenterModule())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_REFRESH && resultCode == Activity.RESULT_OK) {
            refresh()
        }
    }

    override fun showLoadingView(show: Boolean) {
        super.showLoadingView(show)
        if (!show) {
            // Ends the refresh layout's pull or load animation once the presenter reports that
            // loading is over.
            refreshLayout.onLoadFinished()
        }
    }

    override fun getLayoutId(): Int = R.layout.frag_task_center

    /**
     * Copies only the search and date-range fields, leaving scope untouched; refresh then resets
     * to page 1 with the new filter.
     */
    fun setTaskFilter(filterVO: TaskReqVO) {
        taskReqVO.searchValue = filterVO.searchValue
        taskReqVO.projectType = filterVO.projectType
        taskReqVO.startL = filterVO.startL
        taskReqVO.startR = filterVO.startR
        taskReqVO.endL = filterVO.endL
        taskReqVO.endR = filterVO.endR

        refresh()
    }

    fun setRecyclerTop() {
        mRecyclerView.scrollToPosition(0)
    }

    override fun onFilterLoaded(filterItem: ArrayList<ArrayList<SelectedNormalFilter>>) {

    }
}
