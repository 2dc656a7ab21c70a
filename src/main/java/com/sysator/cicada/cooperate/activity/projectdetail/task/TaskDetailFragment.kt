/*
 * Shows one project stage as a panel: the stage name, its task list and buttons for adding tasks
 * and for adding, renaming or deleting stages. The stage arrives as a Parcelable argument and is
 * read in initView. Its task list feeds a TaskAdapter, which is wrapped by a StatusWrapper that
 * can switch to an empty view. Edits are not done here: each action checks
 * ProjectDetailActivity.hasAccess and then calls the parent fragment, but only when that parent is
 * a TaskFragment. The parent pushes results back through setProjectStageName, updateTaskList and
 * reverseComplete, and task detail results come back through onActivityResult.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.task

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.BaseFragment
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.cooperate.activity.create.SimpleMessageDialog
import com.sysator.cicada.cooperate.activity.projectdetail.ProjectDetailActivity
import com.sysator.cicada.cooperate.activity.projectdetail.overview.ProjectOperateAccess
import com.sysator.cicada.cooperate.activity.projecttab.SimpleInputDialog
import com.sysator.cicada.cooperate.activity.projecttask.ProjectTaskDetailActivity
import com.sysator.cicada.cooperate.entity.ProjectStageBean
import com.sysator.cicada.cooperate.entity.ProjectStageTaskInfo
import com.sysator.cicada.singleClick
import com.sysator.cicada.setClick
import com.sysator.cicada.utils.MyDividerItemDecoration
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.utils.glide.loadAvatar
import com.sysator.cicada.view.ExpandTextView
import com.sysator.cicada.view.iconfont.DrawIconFontTextView
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow

//任务项面板
class TaskDetailFragment : BaseFragment() {

    /**
     * Null until initView reads the arguments. Its stageName and taskList are changed in place so
     * they stay in step with the header and the adapter.
     */
    private var projectStageBean: ProjectStageBean? = null
    /**
     * Never attached to the RecyclerView directly; statusWrapper wraps it and is the
     * RecyclerView's adapter.
     */
    private var adapter: TaskAdapter = TaskAdapter()

    /**
     * Built on first access, which calls requireView, so it must not be touched before the view
     * exists; initView first reaches it when it assigns it as the RecyclerView adapter.
     */
    private val statusWrapper by lazy {
        val wrapper = StatusWrapper<CacheViewHolder>()
        val emptyHolder =
            GlobeStatusViewHolder.globalEmptyHolder(requireView().findViewById<RecyclerView>(R.id.rvTasks))
        emptyHolder.containerView.findViewById<IconFontTextView>(R.id.iftEmpty)
            .setIcon(0, 108, R.string.icon_no_task)
        emptyHolder.containerView.findViewById<TextView>(R.id.txtEmptyMessage).apply {
            text = "该阶段下还未添加任务\n请点击上方“+”添加任务"
        }
        // The empty holder is registered under STATUS_EMPTY, the key that setCurrentStatusIf later
        // switches to.
        wrapper.addStatusView(STATUS_EMPTY, emptyHolder)
        wrapper.setClient(adapter)
        // Starts in the empty status; the list status is only chosen when setCurrentStatusIf runs
        // after a refresh.
        wrapper.setCurrentStatus(STATUS_EMPTY)
        wrapper
    }

    companion object {

        private const val STAGE_TASK_INFO = "stage_task_info"
        /**
         * Used by both the row click and goEditTask, so onActivityResult handles the results of
         * both in the same way.
         */
        private const val REQUEST_TASK_DETAIL = 100
        private const val STATUS_EMPTY = -2

        /**
         * Puts the stage into the arguments Bundle, which the fragment keeps through recreation;
         * initView reads it back with the same key.
         */
        fun newInstance(stageTaskInfo: ProjectStageBean): TaskDetailFragment {
            val args = Bundle()
            args.putParcelable(STAGE_TASK_INFO, stageTaskInfo)
            val fragment = TaskDetailFragment()
            fragment.arguments = args
            return fragment
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_coop_project_task_detail
    }

    override fun initView() {
        // If no stage was passed, the header stays blank, no tasks load, and the actions that need
        // a stageId return without doing anything.
        projectStageBean = arguments?.getParcelable(STAGE_TASK_INFO)
        requireView().findViewById<TextView>(R.id.tvName).text = projectStageBean?.stageName
        requireView().findViewById<DrawIconFontTextView>(R.id.diftMore).singleClick {
            showStageMoreDialog()
        }
        requireView().findViewById<DrawIconFontTextView>(R.id.diftAdd).singleClick {
            showAddTaskDialog()
        }
        val taskRecyclerView = requireView().findViewById<RecyclerView>(R.id.rvTasks)
        taskRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        val itemDecoration = MyDividerItemDecoration(requireContext(), RecyclerView.VERTICAL)
        val drawable =
            GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                setColor(
                    ResourcesCompat.getColor(
                        resources,
                        R.color.cooperate_color_divider_or_select_bg,
                        requireContext().theme
                    )
                )
                // Sets the divider drawable's size; the height of dip2Px(1f) makes each divider
                // one dp thick.
                setSize(WindowUtils.dip2Px(requireView().findViewById<RecyclerView>(R.id.rvTasks).measuredWidth.toFloat()), WindowUtils.dip2Px(1f))
            }
        itemDecoration.setDrawable(drawable)
        taskRecyclerView.addItemDecoration(itemDecoration)
        // This assignment is the first read of statusWrapper, so the lazy block runs here, after
        // the view exists.
        taskRecyclerView.adapter = statusWrapper
        // A null taskList skips the refresh entirely, which leaves the wrapper in its starting
        // empty status.
        projectStageBean?.taskList?.let {
            adapter.refresh(it, null)
            // The empty view is chosen only when the refreshed adapter holds zero items.
            statusWrapper.setCurrentStatusIf(STATUS_EMPTY) {
                adapter.itemCount == 0
            }
        }
    }

    /**
     * An inner class, so binding can reach parentFragment, requireContext and getString of the
     * fragment.
     */
    inner class TaskAdapter : AutoRefreshAdapter<CacheViewHolder, ProjectStageTaskInfo>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
            val view =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_coop_project_stage_task, parent, false)
            return CacheViewHolder(view)
        }

        /**
         * Holders are recycled, so every branch below sets each view's visibility, colour and icon
         * again rather than relying on an earlier bind.
         */
        override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
            val taskInfo = get(position)
            val context = holder.itemView.context
            holder.containerView.findViewById<TextView>(R.id.tvTaskTime).apply {
                text = taskInfo.taskStartEndTime
            }
            // Reads the text back from the view, so both a null and a blank time hide the row.
            if (holder.containerView.findViewById<TextView>(R.id.tvTaskTime).text.isNullOrBlank()) {
                holder.containerView.findViewById<TextView>(R.id.tvTaskTime).visibility = View.GONE
            } else {
                holder.containerView.findViewById<TextView>(R.id.tvTaskTime).visibility =
                    View.VISIBLE
            }
            // Importance is checked first. A task that is both important and emergent shows only
            // "重要" with isSelected true; "紧急" appears only for a task that is emergent and not
            // important.
            if (taskInfo.isImportantTask) {
                holder.containerView.findViewById<TextView>(R.id.tvFlag).visibility = View.VISIBLE
                holder.containerView.findViewById<TextView>(R.id.tvFlag).isSelected = true
                holder.containerView.findViewById<TextView>(R.id.tvFlag).text = "重要"
                holder.containerView.findViewById<TextView>(R.id.tvFlag).setTextColor(
                    ResourcesCompat.getColor(
                        context.resources,
                        R.color.cooperate_color_warning, context.theme
                    )
                )
            } else {
                if (taskInfo.isEmergentTask) {
                    holder.containerView.findViewById<TextView>(R.id.tvFlag).visibility =
                        View.VISIBLE
                    holder.containerView.findViewById<TextView>(R.id.tvFlag).isSelected = false
                    holder.containerView.findViewById<TextView>(R.id.tvFlag).text = "紧急"
                    holder.containerView.findViewById<TextView>(R.id.tvFlag)
                        .setTextColor(
                            ResourcesCompat.getColor(
                                context.resources,
                                R.color.cooperate_color_serious, context.theme
                            )
                        )
                } else {
                    holder.containerView.findViewById<TextView>(R.id.tvFlag).visibility =
                        View.GONE
                }
            }

            // isComplete decides the name colour and whether the flag shows the checked or the
            // unchecked icon.
            if (taskInfo.isComplete) {
                holder.containerView.findViewById<ExpandTextView>(R.id.tvTaskName)
                    .setContentTextColor(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.cooperate_color_text_assist, context.theme
                        )
                    )
                holder.containerView.findViewById<DrawIconFontTextView>(R.id.diftCompleteFlag)
                    .apply {
                        setIcon(getString(R.string.icon_checked))
                        color = ContextCompat.getColor(context, R.color.cooperate_color_fachan_blue)
                    }
            } else {
                holder.containerView.findViewById<ExpandTextView>(R.id.tvTaskName)
                    .setContentTextColor(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.cooperate_color_text_main, context.theme
                        )
                    )
                holder.containerView.findViewById<DrawIconFontTextView>(R.id.diftCompleteFlag)
                    .apply {
                        setIcon(getString(R.string.icon_unchecked))
                        color =
                            ContextCompat.getColor(
                                context, R.color.cooperate_color_text_assist_trans_66
                            )
                    }
            }

            //任务名
            holder.containerView.findViewById<ExpandTextView>(R.id.tvTaskName).apply {
                // A null name is shown as an empty string.
                setCurrentText(taskInfo.taskName ?: "")
            }

            holder.containerView.findViewById<ExpandTextView>(R.id.tvTaskName).setClick {


            }

            //完成状态对齐第一行
            val flag = holder.containerView.findViewById<DrawIconFontTextView>(R.id.diftCompleteFlag)
            val params = flag.layoutParams as ConstraintLayout.LayoutParams
            // Aligns the 16dp flag with the first line of 15sp text by offsetting it by half the
            // height difference. For example, at density 2 and font scale 1 this gives 30px
            // against 32px, so |30 − 32| / 2 = 1px top margin.
            params.topMargin = Math.abs((WindowUtils.sp2px(requireContext(),15f) - WindowUtils.dip2Px(16f))) / 2

            // Without a user the avatar is hidden, and an avatar left over from a recycled row is
            // not shown.
            if (taskInfo.user != null) {
                //任务负责人
                holder.containerView.findViewById<IconFontTextView>(R.id.iftAvatar).apply {
                    visibility = View.VISIBLE
                    // When userId is null, the current time in milliseconds is used as the id
                    // passed to MemberBean.
                    val completeId = taskInfo.user?.userId ?: System.currentTimeMillis().toString()
                    val name = taskInfo.user?.name
                    val avatar = taskInfo.user?.headImage
                    loadAvatar(this, MemberBean(completeId, name, avatar))
                }
            } else {
                holder.containerView.findViewById<IconFontTextView>(R.id.iftAvatar).apply {
                    visibility = View.GONE
                }
            }

            //条目点击进入任务详情
            holder.itemView.singleClick {
                // Navigation depends on the parent: if it is not a TaskFragment the click does
                // nothing. projectInfo.first is passed as the project id argument of buildIntent.
                val parentFragment = parentFragment
                if (parentFragment is TaskFragment) {
                    startActivityWithTransition(
                        ProjectTaskDetailActivity.buildIntent(
                            requireContext(),
                            taskInfo.taskId,
                            parentFragment.projectInfo.first
                        ),
                        REQUEST_TASK_DETAIL
                    )
                }
            }

            //完成状态点击
            holder.containerView.findViewById<DrawIconFontTextView>(R.id.diftCompleteFlag)
                .singleClick {
                    val parentFragment = parentFragment
                    if (parentFragment is TaskFragment) {
                        // The new status comes from taskStatus, not isComplete: a status of 1
                        // sends 0, and any other value sends 1. The row is not redrawn here; it
                        // changes only when the parent later calls reverseComplete or
                        // updateTaskList.
                        parentFragment.setTaskComplete(
                            taskInfo.taskId,
                            if (taskInfo.taskStatus == 1) 0 else 1
                        )
                    }
                }

        }

    }

    //添加任务
    private fun showAddTaskDialog() {
        // Without ADD_TASK access the user gets a toast and no dialog opens.
        if (!ProjectDetailActivity.hasAccess(ProjectOperateAccess.ADD_TASK.name)) {
            ToastUtils.showToast("你没有添加任务的权限")
            return
        }
        // The third argument is the prefilled text, and it is null because a new task starts
        // empty.
        val simpleInputDialog = SimpleInputDialog.newInstance(
            "添加任务",
            "请输入任务名",
            null,
            200
        )
        simpleInputDialog.setOnSaveListener {
            val parentFragment = parentFragment
            if (parentFragment is TaskFragment) {
                // If the stage has no stageId, the save returns before reaching the parent.
                parentFragment.addTask(projectStageBean?.stageId ?: return@setOnSaveListener, it)
            }
        }
        simpleInputDialog.show(
            childFragmentManager,
            SimpleInputDialog::class.java.simpleName
        )
    }

    //更多操作
    private fun showStageMoreDialog() {
        BottomActionPopupWindow(requireContext()).apply {
            // Positions 0, 1 and 2 match the branches of the when below; only position 2, the
            // delete item, gets the serious colour.
            setItems(arrayListOf("添加阶段", "修改阶段名", "删除阶段"))
            setItemColors(
                Pair(
                    2, ResourcesCompat.getColor(
                        resources,
                        R.color.cooperate_color_serious, requireContext().theme
                    )
                )
            )
            setItemCheckedListener {
                when (it) {
                    0 -> {
                        addStage()
                    }

                    1 -> {
                        editStageName()
                    }

                    2 -> {
                        deleteStage()
                    }
                }
            }
        }.run {
            // The popup is anchored to the fragment's root view; when there is no view, nothing is
            // shown.
            view?.let { show(it) }
        }
    }

    //删除阶段
    private fun deleteStage() {
        // Requires DELETE_STAGE access; otherwise the user gets a toast and no dialog opens.
        if (!ProjectDetailActivity.hasAccess(ProjectOperateAccess.DELETE_STAGE.name)) {
            ToastUtils.showToast("你没有删除阶段的权限")
            return
        }
        SimpleMessageDialog.newInstance(
            "提示",
            "该阶段所有任务将会被删除，且操作不可撤销，是否确认删除？",
            "删除",
            "取消"
        ).setOnClickListener { dialog, which ->
            if (which == DialogInterface.BUTTON_POSITIVE) {
                val parentFragment = parentFragment
                if (parentFragment is TaskFragment) {
                    parentFragment.deleteTaskStage(projectStageBean)
                }
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                dialog.dismiss()
            }
        }.show(
            childFragmentManager,
            "DELETE_STAGE"
        )
    }

    //编辑阶段名
    private fun editStageName() {
        if (!ProjectDetailActivity.hasAccess(ProjectOperateAccess.EDIT_STAGE.name)) {
            ToastUtils.showToast("你没有编辑阶段的权限")
            return
        }
        // The current stage name is prefilled so the user edits it rather than retyping it.
        val simpleInputDialog = SimpleInputDialog.newInstance(
            "修改阶段名",
            "请输入阶段名",
            projectStageBean?.stageName,
            50
        )
        simpleInputDialog.setOnSaveListener {
            val parentFragment = parentFragment
            if (parentFragment is TaskFragment) {
                parentFragment.editTaskStageName(
                    projectStageBean?.stageId ?: return@setOnSaveListener,
                    it
                )
            }
        }
        simpleInputDialog.show(
            childFragmentManager,
            SimpleInputDialog::class.java.simpleName
        )
    }

    //添加阶段
    private fun addStage() {
        // The same EDIT_STAGE access key as renaming is checked before a new stage can be added.
        if (!ProjectDetailActivity.hasAccess(ProjectOperateAccess.EDIT_STAGE.name)) {
            ToastUtils.showToast("你没有添加阶段的权限")
            return
        }
        val simpleInputDialog = SimpleInputDialog.newInstance(
            "添加阶段",
            "请输入阶段名",
            null,
            50
        )
        simpleInputDialog.setOnSaveListener {
            val parentFragment = parentFragment
            if (parentFragment is TaskFragment) {
                // A new stage needs only its name, so no stageId is passed, unlike the other stage
                // actions.
                parentFragment.addTaskStage(it)
            }
        }
        simpleInputDialog.show(
            childFragmentManager,
            SimpleInputDialog::class.java.simpleName
        )
    }

    /**
     * Updates both the bean and the header; requireView throws if this is called while the
     * fragment has no view.
     */
    fun setProjectStageName(projectStageName: String) {
        projectStageBean?.stageName = projectStageName
        requireView().findViewById<TextView>(R.id.tvName).text = projectStageName
    }

    /**
     * The bean stores the list as given, even null, while the adapter gets an empty list for null
     * so it is always refreshed; the empty status is then chosen when no items remain.
     */
    fun updateTaskList(taskList: ArrayList<ProjectStageTaskInfo>?) {
        projectStageBean?.taskList = taskList
        adapter.refresh(taskList ?: ArrayList(), null)
        statusWrapper.setCurrentStatusIf(STATUS_EMPTY) {
            adapter.itemCount == 0
        }
    }

    /**
     * Redraws the first row whose taskId matches by rebinding it from its current data; an unknown
     * id changes nothing.
     */
    fun reverseComplete(taskId: String) {
        val index =
            adapter.indexOfFirst {
                it.taskId == taskId
            }
        if (index != -1) {
            adapter.notifyItemChanged(index)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The edited task replaces the old one at the same index in both the adapter and the
        // bean's list. This depends on the two lists holding tasks in the same order.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_TASK_DETAIL) {
            // Only a task whose id is already in the adapter is applied; a missing extra or an
            // unknown id is ignored.
            val task: ProjectStageTaskInfo? = data?.getParcelableExtra("task_detail")
            task?.let {
                val index = adapter.indexOfFirst {
                    it.taskId == task.taskId
                }.takeIf { it != -1 }
                index?.let {
                    adapter.removeAt(it)
                    adapter.add(it, task)
                    projectStageBean?.taskList?.removeAt(it)
                    projectStageBean?.taskList?.add(it, task)
                }
            }
        }
        // Result code 999 removes the task at its index from both lists. For example, removing the
        // only task leaves itemCount at 0, so the empty view is shown.
        if (resultCode == 999 && requestCode == REQUEST_TASK_DETAIL) {
            val task: ProjectStageTaskInfo? = data?.getParcelableExtra("task_detail")
            task?.let {
                val index = adapter.indexOfFirst {
                    it.taskId == task.taskId
                }.takeIf { it != -1 }
                index?.let {
                    adapter.removeAt(it)
                    projectStageBean?.taskList?.removeAt(it)
                    statusWrapper.setCurrentStatusIf(STATUS_EMPTY) {
                        adapter.itemCount == 0
                    }
                }
            }
        }
    }

    /**
     * Uses the same request code as a row click, so the edit result is applied by onActivityResult
     * in the same way.
     */
    fun goEditTask(taskId: String, projectId: String) {
        startActivityWithTransition(
            ProjectTaskDetailActivity.buildIntent(requireContext(), taskId, projectId),
            REQUEST_TASK_DETAIL
        )
    }

}
