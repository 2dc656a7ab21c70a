/*
 * Shows the stages of one project, named by its launching intent, and lets the user pick one. A
 * presenter built from the project id loads the stages and calls back showStageList or showError.
 * A status wrapper around the list adapter switches between a blank placeholder, the list, an
 * empty view and a network-error view with a retry button. Tapping a stage either opens the task
 * list for it and waits for its result, or returns the chosen project and stage to the caller at
 * once, as the create-task flag decides. A bottom button returns a "not related" result instead.
 */
package com.sysator.cicada.time.project.stage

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

import cn.appsdream.nestrefresh.base.AbsRefreshLayout
import cn.appsdream.nestrefresh.base.OnPullListener

import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.branezo.recyclerviewhelper.adapter.getWrappedAdapter
import com.branezo.recyclerviewhelper.adapter.getWrappedPosition
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.ShadowDrawableHelper
import com.sysator.cicada.base.exception.TemplateStatusException
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.cooperate.entity.AdapterSimpleTaskResponse
import com.sysator.cicada.isNetWorkError
import com.sysator.cicada.singleClick
import com.sysator.cicada.time.project.ReturnProjectBean
import com.sysator.cicada.time.project.task.TaskListActivity
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.refresh.RefreshLayout

class StageListActivity : PresenterActivity<StageContract.Presenter>(), StageContract.View {

    /**
     * Read from the intent on first access; newIntent always puts all three project extras.
     */
    private val projectId: String by lazy {
        intent.getStringExtra(KEY_PROJECT_ID)
    }

    private val projectName: String by lazy {
        intent.getStringExtra(KEY_PROJECT_NAME)
    }

    private val projectScope: String by lazy {
        intent.getStringExtra(KEY_PROJECT_SCOPE)
    }

    /**
     * Defaults to true when the extra is absent, so a stage tap opens the task list unless the
     * caller asks otherwise.
     */
    private val isCreateTask: Boolean by lazy {
        intent.getBooleanExtra(KEY_CREATE_TASK, true)
    }

    /**
     * One shared bean: the project fields are fixed, and the stage fields are overwritten on each
     * tap before it is sent as the "return_project" result.
     */
    private val returnProjectBean by lazy {
        ReturnProjectBean().apply {
            this.projectId = this@StageListActivity.projectId
            this.projectName = this@StageListActivity.projectName
            this.projectScope = this@StageListActivity.projectScope
        }
    }

    companion object {
        const val KEY_PROJECT_ID = "project_id"
        const val KEY_PROJECT_NAME = "project_name"
        const val KEY_PROJECT_SCOPE = "project_scope"
        const val KEY_CREATE_TASK = "create_task"
        /**
         * Matched in onActivityResult to recognise the task list's answer.
         */
        const val REQUEST_TASK_LIST = 273
        fun newIntent(context: Context, projectId: String, projectName: String, projectScope: String, isCreateTask:Boolean) = Intent(context, StageListActivity::class.java)
            .putExtra(KEY_PROJECT_ID, projectId)
            .putExtra(KEY_PROJECT_NAME, projectName)
            .putExtra(KEY_PROJECT_SCOPE, projectScope)
            .putExtra(KEY_CREATE_TASK,isCreateTask)
    }

    /**
     * Built lazily on first use in initView, and its findViewById calls need the content view
     * already set. Status codes added here: -5 network error with retry, -2 empty, -3 a blank
     * Space placeholder; showStageList switches to -1 before filling the list.
     */
    private val wrapperAdapter: StatusWrapper<CacheViewHolder> by lazy {
        StatusWrapper<CacheViewHolder>().apply {
            val adapter =
                object : AutoRefreshAdapter<CacheViewHolder, AdapterSimpleTaskResponse>() {
                    override fun onCreateViewHolder(
                        parent: ViewGroup,
                        i: Int
                    ): CacheViewHolder {
                        val holder =
                            CacheViewHolder(
                                layoutInflater.inflate(
                                    R.layout.item_stage_list,
                                    parent,
                                    false
                                )
                            )
                        holder.itemView.let {
                            it.background = ShadowDrawableHelper.allRadiusDrawable(
                                context = this@StageListActivity,
                                background = it.background
                            )
                            // The holder position is mapped through the wrapper to the inner
                            // adapter; a result outside 0 until itemCount, such as -1 while the
                            // list is changing, makes the tap do nothing.
                            it.singleClick { _ ->
                                val adapter = getWrappedAdapter<AutoRefreshAdapter<CacheViewHolder, AdapterSimpleTaskResponse>>()
                                val position = adapter.getWrappedPosition(adapter, holder.adapterPosition)
                                position.takeIf { pos ->
                                    pos in 0 until adapter.itemCount
                                }?.let { index ->
                                    returnProjectBean.apply {
                                        // A null name or id is stored as an empty string, so the
                                        // bean never carries null stage fields.
                                        stageName = adapter[index].name ?: ""
                                        stageId = adapter[index].id ?: ""
                                    }
                                    if (isCreateTask) {
                                        // Started with a request code so that the task list's
                                        // result comes back through onActivityResult.
                                        startActivityWithTransition(
                                            TaskListActivity.open(
                                                context = this@StageListActivity,
                                                projectId = projectId,
                                                projectName = projectName,
                                                projectScope = projectScope,
                                                stageName = returnProjectBean.stageName,
                                                stageId = returnProjectBean.stageId
                                            ),
                                            requestCode = REQUEST_TASK_LIST
                                        )
                                    }else{
                                        // Returns the bean with not_relate false, so the caller
                                        // can tell a chosen stage from the bottom button's answer.
                                        setResult(Activity.RESULT_OK,Intent().putExtra("return_project",returnProjectBean).putExtra("not_relate", false))
                                        onBackPressed()
                                    }
                                }
                            }
                        }
                        // Set once per holder when it is created, because the paint flag stays on
                        // the TextView across rebinds.
                        holder.itemView.findViewById<TextView?>(R.id.tv_stage_name)?.paint?.isFakeBoldText = true
                        return holder
                    }

                    override fun onBindViewHolder(
                        holder: CacheViewHolder,
                        i: Int
                    ) {
                        holder.itemView.findViewById<TextView?>(R.id.tv_stage_name)?.text = this[i].name
                        // The task count is hidden on every bind, so recycled rows never show it.
                        holder.itemView.findViewById<TextView?>(R.id.tv_task_num)?.visibility = View.GONE
                    }
                }

            setClient(adapter)

            GlobeStatusViewHolder.globalSingleActionHolder2(findViewById(R.id.recyclerView))
                .also { holder ->
                    holder.containerView.findViewById<IconFontTextView>(R.id.iftStatus).setIcon(
                        0,
                        70,
                        getString(R.string.icon_network_error)
                    )
                    holder.containerView.findViewById<TextView>(R.id.txtActionMessage).text =
                        getString(R.string.network_error)
                    holder.containerView.findViewById<Button>(R.id.txtAction).text =
                        getString(R.string.retry_loading)
                    // Retry shows the blank placeholder only if the list is empty, since force is
                    // false, and then asks the presenter to load again.
                    holder.containerView.findViewById<Button>(R.id.txtAction).singleClick {
                        showStatusIf(-3, false)
                        presenter.subscribe()
                    }
                }.also { addStatusView(-5, it) }

            GlobeStatusViewHolder.globalEmptyHolder(findViewById(R.id.recyclerView))
                .also {
                    it.containerView.findViewById<IconFontTextView>(R.id.iftEmpty).setIcon(
                        0,
                        70,
                        R.string.icon_no_data
                    )
                    it.containerView.findViewById<TextView>(R.id.txtEmptyMessage).text = "暂无阶段数据"
                }.also {
                    addStatusView(
                        -2,
                        it
                    )
                }

            addStatusView(
                -3,
                CacheViewHolder(Space(this@StageListActivity))
            )

            // The screen starts on the blank placeholder until the first data or error arrives.
            setCurrentStatus(-3)
        }
    }

    /**
     * Reading projectId here resolves the lazy extra, so the intent must already hold it.
     */
    override fun createPresenter(): StageContract.Presenter =
        StageListPresenter(this, StageListModule(), projectId)

    override fun getContentViewLayoutId(): Int = R.layout.activity_stage_list

    override fun initView() {

        //不关联按钮
        findViewById<IconFontTextView>(R.id.iftBottom).apply {
            text = "  ${this@StageListActivity.getString(R.string.not_related)}"
            setIcon(0,14,R.string.icon_close)
            singleClick {
                // This result carries only not_relate true and no return_project bean.
                setResult(Activity.RESULT_OK,Intent().putExtra("not_relate", true))
                onBackPressed()
            }
        }

        //TITLE
        findViewById<IconFontTextView>(R.id.iftTitle).setText("选择阶段")

        //关闭按钮,退出栈
        findViewById<IconFontTextView>(R.id.iftActionLeft).apply {
            setIcon(0, 14, R.string.icon_left_allow)
            singleClick {
                onBackPressed()
            }
        }

        // Assigning wrapperAdapter triggers its lazy construction, which looks up this same
        // RecyclerView for the status views.
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@StageListActivity)
            adapter = wrapperAdapter
        }

        findViewById<RefreshLayout>(R.id.refreshLayout).apply {

            // Only pull-to-refresh is used; load-more is disabled and onLoading does nothing.
            setPullLoadEnable(false)

            setOnLoadingListener(object : OnPullListener {
                override fun onRefresh(listLoader: AbsRefreshLayout?) {
                    // A pull delegates to the presenter, which later answers through showStageList
                    // or showError.
                    presenter.onRefresh()
                }

                override fun onLoading(listLoader: AbsRefreshLayout?) {
                }
            })
        }
    }

    /**
     * Read only in showStageList: while it is not 0, incoming stage lists are dropped.
     */
    private var actionState = 0

    /**
     * The full-screen loading indicator is suppressed while the refresh layout shows its own
     * refreshing or loading-more animation. Hiding it also ends that animation.
     */
    override fun showLoadingView(show: Boolean) {
        super.showLoadingView(
            show && !(findViewById<RefreshLayout>(R.id.refreshLayout).isLoadingMore)
                    && !(findViewById<RefreshLayout>(R.id.refreshLayout).isRefreshing)
        )
        if (!show) findViewById<RefreshLayout>(R.id.refreshLayout)?.onLoadFinished()
    }

    override fun showError(t: Throwable?) {
        // Code 241 forces status -4, which clears the list. The checks below still run afterwards,
        // so a network error can then switch the status again.
        if ((t as? TemplateStatusException)?.code == 241) {
            showStatusIf(-4, true)
        }
        // A network error shows the retry view only when the list is empty. Any other error goes
        // to the base handling.
        if (t?.isNetWorkError() == true) {
            showStatusIf(-5, false)
        } else {
            super.showError(t)
        }
    }

    /**
     * The status is set to -1 and the adapter is refilled, then the list scrolls to the top. The
     * final call shows the empty view only if the new list came back empty.
     */
    override fun showStageList(caseStageBeanList: ArrayList<AdapterSimpleTaskResponse>) {
        if (actionState != 0) return
        findViewById<RecyclerView>(R.id.recyclerView)?.getWrappedAdapter<StatusWrapper<*>>()
            ?.setCurrentStatus(-1)
        findViewById<RecyclerView>(R.id.recyclerView)?.getWrappedAdapter<AutoRefreshAdapter<CacheViewHolder, AdapterSimpleTaskResponse>>()
            ?.refresh(
                caseStageBeanList,
                null
            )
        findViewById<RecyclerView>(R.id.recyclerView)?.scrollToPosition(0)
        showStatusIf(-2, false)
    }

    /**
     * With force, the inner adapter is cleared and the status always applies. Without force, the
     * status applies only when the adapter is empty. For example, a network error during a refresh
     * leaves five loaded stages visible.
     */
    override fun showStatusIf(status: Int, force: Boolean) {

        findViewById<RecyclerView>(R.id.recyclerView)?.getWrappedAdapter<StatusWrapper<*>>()
            ?.let { wrapper ->
                if (force) wrapper.getWrappedAdapter<AutoRefreshAdapter<*, *>>().clear()
                wrapper.setCurrentStatusIf(status) {
                    wrapper.getWrappedAdapter<AutoRefreshAdapter<*, *>>().isEmpty() || force
                }
            }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from the task list is passed on to this screen's caller, closing both
        // screens. A cancelled task list leaves this screen open for another choice.
        if (REQUEST_TASK_LIST == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK,data)
                onBackPressed()
            }
        }
    }
}
