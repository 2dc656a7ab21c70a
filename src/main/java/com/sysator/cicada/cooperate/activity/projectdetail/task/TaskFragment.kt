/*
 * Shows one project's stages as a list, each stage row holding a nested list of its tasks, and
 * lets the user add, rename and delete stages, import a template, add tasks and toggle a task's
 * completion. Each user action goes to a TaskPresenter along with projectId, and results come back
 * through the TaskContact.View callbacks, which update stageTaskInfoList and redraw the adapters.
 * StageAdapter binds each stage and builds a TaskAdapter for that stage's tasks. statusWrapper
 * wraps StageAdapter so the RecyclerView can show an empty, error or placeholder view instead.
 * Stage actions read the shared projectStageBean, so a stage row's button must set it before the
 * matching dialog opens.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.task

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterFragment
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.cooperate.activity.create.SimpleMessageDialog
import com.sysator.cicada.cooperate.activity.projectdetail.ProjectDetailActivity
import com.sysator.cicada.cooperate.activity.projectdetail.RefreshAgent
import com.sysator.cicada.cooperate.activity.projectdetail.overview.ProjectOperateAccess
import com.sysator.cicada.cooperate.activity.projecttab.SimpleInputDialog
import com.sysator.cicada.cooperate.activity.projecttask.ProjectTaskDetailActivity
import com.sysator.cicada.cooperate.entity.ProjectStageBean
import com.sysator.cicada.cooperate.entity.ProjectStageTaskInfo
import com.sysator.cicada.setClick
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.MyDividerItemDecoration
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.utils.glide.loadAvatar
import com.sysator.cicada.view.ExpandTextView
import com.sysator.cicada.view.iconfont.DrawIconFontTextView
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow
import kotlin.math.abs

class TaskFragment : PresenterFragment<TaskContact.Presenter>(), TaskContact.View, RefreshAgent {

    companion object {

        private const val PROJECT_ID = "project_id"
        private const val PROJECT_NAME = "project_name"
        private const val REQUEST_TASK_DETAIL = 100

        /**
         * Both values go into the arguments bundle, which the framework keeps when the fragment is
         * recreated, so projectId and projectName are read back from it rather than held in
         * constructor fields.
         */
        fun newInstance(projectId: String, projectName: String?): TaskFragment {
            val bundle = Bundle().apply {
                putString(PROJECT_ID, projectId)
                putString(PROJECT_NAME, projectName)
            }
            val fragment = TaskFragment()
            fragment.arguments = bundle
            return fragment
        }

    }

    /**
     * Read once on first use. It is an empty string when there are no arguments or the key is
     * absent. Every presenter call in this class passes this value.
     */
    private val projectId: String by lazy { this.arguments?.getString(PROJECT_ID) ?: "" }

    /**
     * Set from the arguments in initView and replaced by updateProjectName. It is read only
     * through projectInfo.
     */
    private var projectName: String? = null

    /**
     * The stage whose more or add button was last tapped. showAddTaskDialog, editStageName,
     * deleteStage, onStageNameEditSuccess and onTaskAdded all act on this stage. While it is null,
     * the add-task, rename and task-added paths do nothing, because of their null-safe calls.
     */
    var projectStageBean: ProjectStageBean? = null

    var adapter = StageAdapter()

    /**
     * Holds this fragment's own copy of the stages: it is replaced on each load and shrunk on
     * delete. Its size decides whether the empty view is requested.
     */
    private val stageTaskInfoList: java.util.ArrayList<ProjectStageBean> = java.util.ArrayList()

    /**
     * Built lazily, so it is first created when initView sets it as the adapter, after the view
     * exists; view!! throws if it is first touched with no view. It registers three holders by
     * key: -2 is the empty holder with add and import buttons, -5 is the error holder with a retry
     * button, and -3 is a blank Space. The wrapper starts on -3.
     */
    private val statusWrapper by lazy {
        StatusWrapper<CacheViewHolder>().also { wrapper ->
            wrapper.setClient(adapter)

            // The RecyclerView serves only as the parent for inflation, so the empty layout gets
            // proper layout params; attachToRoot is false, so the view is not added here.
            val recyclerView = view!!.findViewById<RecyclerView>(R.id.mRecyclerView)
            val emptyView = LayoutInflater.from(requireContext()).inflate(R.layout.coop_empty_stage, recyclerView, false)
            val emptyHolder = CacheViewHolder(emptyView)
            emptyHolder.containerView.findViewById<Button>(R.id.btnAddStage).singleClick {
                //添加阶段
                showAddStageDialog()
            }
            emptyHolder.containerView.findViewById<Button>(R.id.btnImport).singleClick {
                //导入模板
                showSelectTemplateDialog()
            }
            wrapper.addStatusView(-2, emptyHolder)

            // The shared error holder layout is reused; its icon, message and button text are
            // filled in for the network-error case.
            val errorHolder = GlobeStatusViewHolder.globalSingleActionHolder2(recyclerView)
            errorHolder.containerView.findViewById<IconFontTextView>(R.id.iftStatus)
                .setIcon(0, 70, getString(R.string.icon_network_error))
            errorHolder.containerView.findViewById<TextView>(R.id.txtActionMessage)
                .text = getString(R.string.network_error)
            errorHolder.containerView.findViewById<Button>(R.id.txtAction)
                .text = getString(R.string.retry_loading)
            // Retry reloads the stage list from scratch through refresh().
            errorHolder.containerView.findViewById<Button>(R.id.txtAction).singleClick {
                refresh()
            }
            wrapper.addStatusView(-5, errorHolder)

            val loadingHolder = CacheViewHolder(Space(requireContext()))
            wrapper.addStatusView(-3, loadingHolder)
            // Keeps the list blank with the Space placeholder until the presenter reports a load
            // result.
            wrapper.setCurrentStatus(-3)
        }
    }

    /**
     * Order matters: the layout manager and the wrapped adapter are attached first, which also
     * builds statusWrapper. Only then is the load started, so the status views exist before any
     * callback needs them.
     */
    override fun initView() {
        projectName = this.arguments?.getString(PROJECT_NAME)
        val recyclerView = view!!.findViewById<RecyclerView>(R.id.mRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = statusWrapper


        presenter.loadProjectStage(projectId)
    }

    /**
     * isLoading is ignored. Every refresh path here (retry, task completion, returning from task
     * detail) reloads the whole stage list.
     */
    override fun refresh(isLoading: Boolean) {
        presenter.loadProjectStage(projectId)
    }

    /**
     * Only changes what projectInfo returns; nothing on screen is redrawn.
     */
    fun updateProjectName(projectName: String?) {
        this.projectName = projectName
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_coop_project_task
    }

    /**
     * Binds one row per stage. Expand state lives in expandedStates, keyed by stageId, so a
     * recycled holder never shows another stage's state.
     */
    inner class StageAdapter() :
        AutoRefreshAdapter<CacheViewHolder, ProjectStageBean>() {
        /**
         * Keyed by nullable stageId, so all stages whose id is null share one entry.
         */
        private val expandedStates = HashMap<String?, Boolean>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
            return CacheViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_new_task, parent, false)
            )
        }

        override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
            val stageTaskInfo = get(position)
            // The name is shown with two trailing spaces appended.
            holder.containerView.findViewById<TextView>(R.id.tvName).text =
                "${stageTaskInfo.stageName}  "
            val context = holder.itemView.context
            val taskAdapter = holder.containerView.findViewById<RecyclerView>(R.id.rvTasks)
            holder.containerView.findViewById<RecyclerView>(R.id.rvTasks).layoutManager =
                LinearLayoutManager(context)
            // The divider is a rectangle in the divider colour, sized to rvTasks' current measured
            // width and 1dp converted to pixels.
            val taskItemDecoration =
                MyDividerItemDecoration(this@TaskFragment.requireContext(), LinearLayoutManager.VERTICAL)
            taskItemDecoration.setDrawable(GradientDrawable().also {
                it.shape = GradientDrawable.RECTANGLE
                it.setColor(
                    ResourcesCompat.getColor(
                        this@TaskFragment.requireContext().resources,
                        R.color.cooperate_color_divider_or_select_bg,
                        this@TaskFragment.requireContext().theme
                    )
                )
                it.setSize(
                    holder.containerView.findViewById<RecyclerView>(R.id.rvTasks).measuredWidth,
                    WindowUtils.dip2Px(1f)
                )
            })
            // holders are rebound, so the divider is added only once per list
            if (taskAdapter.itemDecorationCount == 0) {
                taskAdapter.addItemDecoration(taskItemDecoration)
            }
            // A new TaskAdapter replaces the previous one on every bind, so the nested list always
            // shows this stage's tasks. When taskList is null, the new adapter is left empty.
            val taskItemAdapter = TaskAdapter()
            taskAdapter.adapter = taskItemAdapter

            stageTaskInfo.taskList?.let {
                taskItemAdapter.refresh(it, null)
            }
            // Records this row's stage as the target of the popup's add, rename and delete
            // actions, then opens the popup.
            holder.containerView.findViewById<DrawIconFontTextView>(R.id.diftMore).singleClick {
                this@TaskFragment.projectStageBean = stageTaskInfo
                showStageMoreDialog()
            }

            // Records this row's stage so the add-task dialog's save callback knows which stageId
            // to use.
            holder.containerView.findViewById<DrawIconFontTextView>(R.id.diftAdd).singleClick {
                //添加任务
                this@TaskFragment.projectStageBean = stageTaskInfo
                showAddTaskDialog()
            }

            // Expanded state is kept per stageId and applied to the header's isSelected flag, the
            // task list visibility and the triangle on every bind. A stage never toggled (null)
            // keeps the layout's default: task list shown, header not selected.
            val expanded = expandedStates[stageTaskInfo.stageId]
            holder.containerView.findViewById<ConstraintLayout>(R.id.mClExpand).isSelected = expanded == true
            holder.containerView.findViewById<TextView>(R.id.tvName).maxLines = if (expanded == false) 1 else 10
            holder.containerView.findViewById<RecyclerView>(R.id.rvTasks).visibility =
                if (expanded == false) View.GONE else View.VISIBLE
            // Stops any rotation still running from an earlier bind of this recycled holder, so it
            // cannot override the rotation set directly on the next line.
            ViewCompat.animate(holder.containerView.findViewById<ImageView>(R.id.mTriangle)).cancel()
            holder.containerView.findViewById<ImageView>(R.id.mTriangle).rotation = if (expanded == true) 90f else 0f
            // Uses the header's isSelected as the current state. On a stage never toggled,
            // isSelected is false, so the first tap takes the expand branch and stores true; the
            // list was already visible, and the triangle turns to 90. The next tap stores false,
            // hides the list, limits the name to one line and turns the triangle back to 0.
            holder.containerView.findViewById<ConstraintLayout>(R.id.mClExpand).setOnClickListener {
                if (it.isSelected) {
                    //折叠
                    it.isSelected = false
                    expandedStates[stageTaskInfo.stageId] = false
                    //未选择 折叠

                    holder.containerView.findViewById<TextView>(R.id.tvName).maxLines = 1
                    holder.containerView.findViewById<RecyclerView>(R.id.rvTasks).visibility =
                        View.GONE
                    // Both directions animate the triangle over 200 ms. The list visibility and
                    // maxLines change at once.
                    ViewCompat.animate(holder.containerView.findViewById<ImageView>(R.id.mTriangle))
                        .rotation(0f).setDuration(200).start()

                } else {
                    //未选择 展开
                    it.isSelected = true
                    expandedStates[stageTaskInfo.stageId] = true

                    //展开
                    holder.containerView.findViewById<TextView>(R.id.tvName).maxLines = 10
                    holder.containerView.findViewById<RecyclerView>(R.id.rvTasks).visibility =
                        View.VISIBLE
                    ViewCompat.animate(holder.containerView.findViewById<ImageView>(R.id.mTriangle))
                        .rotation(90f)
                        .setDuration(200).start()
                }

            }
        }
    }

    /**
     * Used by the empty view's add button, and behaves the same as addStage. Without edit-stage
     * access it shows a toast and stops. The input dialog is given a limit of 50, and saving sends
     * the entered name to addTaskStage.
     */
    internal fun showAddStageDialog() {
        if (!ProjectDetailActivity.hasAccess(ProjectOperateAccess.EDIT_STAGE.name)) {
            ToastUtils.showToast("你没有添加阶段的权限")
            return
        }
        val dialog = SimpleInputDialog.newInstance("添加阶段", "请输入阶段名", null, 50)
        dialog.setOnSaveListener {
            this@TaskFragment.addTaskStage(it)
        }
        dialog.show(this@TaskFragment.childFragmentManager, SimpleInputDialog::class.java.simpleName)
    }

    /**
     * Nothing happens unless three things hold: import access is granted, the host is a
     * ProjectDetailActivity, and its projectDetail is non-null. Only the permission failure shows
     * a toast. The chosen template's id goes to the presenter with projectId, and success arrives
     * at onTemplateImported.
     */
    internal fun showSelectTemplateDialog() {
        if (!ProjectDetailActivity.hasAccess(ProjectOperateAccess.IMPORT_TEMPLATE.name)) {
            ToastUtils.showToast("你没有导入模板的权限")
            return
        }
        val act = activity
        if (act is ProjectDetailActivity) {
            val projectDetail = act.projectDetail
            if (projectDetail != null) {
                val dialog = SelectTaskTemplateDialog.newInstance(projectDetail)
                dialog.resultListener = { template ->
                    presenter.importTemplate(template.id, projectId)
                }
                dialog.show(
                    childFragmentManager,
                    SelectTaskTemplateDialog::class.java.simpleName
                )
            }
        }
    }

    override fun createPresenter(): TaskContact.Presenter {
        return TaskPresenter(this, TaskModule())
    }


    /**
     * Copies the presenter's list into stageTaskInfoList (clear, then addAll), so later deletes
     * change this fragment's list. It then redraws and re-checks the empty state.
     */
    override fun onStageTaskLoaded(projectStageList: ArrayList<ProjectStageBean>) {
        stageTaskInfoList.clear()
        stageTaskInfoList.addAll(projectStageList)
        adapter.refresh(stageTaskInfoList, null)
        updateStageViewState()
    }


    /**
     * ArrayList.remove drops the first element equal to the given bean. The adapter is then
     * refreshed and the empty state re-checked, so deleting the last stage brings back the empty
     * view.
     */
    override fun onStageDeleteSuccess(projectStageBean: ProjectStageBean) {
        stageTaskInfoList.remove(projectStageBean)
        adapter.refresh(stageTaskInfoList, null)
        updateStageViewState()
    }

    /**
     * Asks the wrapper for status -2, the empty holder, with the condition that stageTaskInfoList
     * has no elements.
     */
    private fun updateStageViewState() {
        statusWrapper.setCurrentStatusIf(-2) { stageTaskInfoList.size == 0 }
    }

    /**
     * Renames projectStageBean in place and redraws all rows. The stageId argument is not used to
     * find the stage, so this relies on editStageName having targeted the same held stage.
     */
    override fun onStageNameEditSuccess(stageId: String, name: String) {
        projectStageBean?.stageName = name
        adapter.notifyDataSetChanged()
    }

    /**
     * Reloads every stage rather than updating the single task, so the list reflects the server's
     * new status.
     */
    override fun onTaskCompleteChangeSuccess(taskId: String) {
        refresh()
    }

    /**
     * After the success toast, the full stage list is reloaded so the imported stages appear.
     */
    override fun onTemplateImported() {
        ToastUtils.showToast("模板导入成功", true)
        presenter.loadProjectStage(projectId)
    }

    /**
     * Appends a ProjectStageTaskInfo carrying the new id and name to the held stage's taskList and
     * redraws. It then opens the task's detail screen; coming back with a matching result reloads
     * the list.
     */
    override fun onTaskAdded(taskId: String, taskName: String) {
        projectStageBean?.taskList?.add(ProjectStageTaskInfo(0, 0, taskId = taskId, taskName = taskName))
        adapter.notifyDataSetChanged()
        goEditTask(taskId, projectId)
    }

    override fun showError(t: Throwable?) {
        super.showError(t)
    }

    override fun showEmptyStage() {
        statusWrapper.setCurrentStatus_2(2)
    }

    /**
     * deleteTaskStage, editTaskStageName, addTaskStage and addTask each forward to the presenter
     * with projectId; their outcomes return through the matching on... callbacks above.
     */
    fun deleteTaskStage(projectStageBean: ProjectStageBean?) {
        presenter.deleteTaskStage(projectId, projectStageBean)
    }

    fun editTaskStageName(stageId: String, name: String) {
        presenter.editStageTaskName(projectId, stageId, name)
    }

    fun addTaskStage(name: String) {
        presenter.addTaskStage(projectId, name)
    }

    fun addTask(stageId: String, name: String) {
        presenter.addTask(projectId, stageId, name)
    }


    /**
     * Builds a new Pair on every read, from projectId and the latest projectName.
     */
    val projectInfo: Pair<String, String?>
        get() = Pair(projectId, projectName)

    /**
     * targetStatus is passed through unchanged. TaskAdapter sends 0 when taskStatus is 1, and 1
     * otherwise.
     */
    fun setTaskComplete(taskId: String, targetStatus: Int?) {
        presenter.setTaskComplete(taskId, projectId, targetStatus)
    }

    /**
     * Needs add-task access; otherwise it shows a toast and stops. The input limit passed is 200.
     * projectStageBean is read when save is tapped, not when the dialog opens, and no task is
     * added if that stage or its stageId is null.
     */
    internal fun showAddTaskDialog() {
        if (!ProjectDetailActivity.hasAccess(ProjectOperateAccess.ADD_TASK.name)) {
            ToastUtils.showToast("你没有添加任务的权限")
            return
        }
        val dialog = SimpleInputDialog.newInstance("添加任务", "请输入任务名", null, 200)
        dialog.setOnSaveListener {
            projectStageBean?.stageId?.let { it1 -> addTask(it1, it) }
        }
        dialog.show(this@TaskFragment.childFragmentManager, SimpleInputDialog::class.java.simpleName)
    }

    /**
     * Index 2, the delete item, is drawn in the serious colour. The index decides the action: 0
     * adds a stage, 1 renames one and 2 deletes one. Each action checks its own permission, and
     * the popup is shown only while the fragment has a view.
     */
    internal fun showStageMoreDialog() {
        val window = BottomActionPopupWindow(requireContext()).also {
            it.setItems(arrayListOf("添加阶段", "修改阶段名", "删除阶段"))
            it.setItemColors(
                Pair(2,
                    ResourcesCompat.getColor(
                        resources, R.color.cooperate_color_serious, requireContext().theme
                    ))
            )
            it.setItemCheckedListener { index ->
                when (index) {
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
        }
        view?.let { window.show(it) }
    }

    /**
     * Needs delete-stage access. The confirm dialog's positive button deletes the held
     * projectStageBean, and the negative button only dismisses the dialog.
     */
    private fun deleteStage() {
        if (!ProjectDetailActivity.hasAccess(ProjectOperateAccess.DELETE_STAGE.name)) {
            ToastUtils.showToast("你没有删除阶段的权限")
            return
        }
        val messageDialog = SimpleMessageDialog.newInstance(
            "提示",
            "该阶段所有任务将会被删除，且操作不可撤销，是否确认删除？",
            "删除",
            "取消"
        )
        messageDialog.setOnClickListener { dialog, which ->
            if (which == DialogInterface.BUTTON_POSITIVE) {
                deleteTaskStage(projectStageBean)
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                dialog.dismiss()
            }
        }
        messageDialog.show(this@TaskFragment.childFragmentManager, "DELETE_STAGE")
    }

    /**
     * The input dialog is prefilled with the held stage's current name. Saving does nothing when
     * that stage or its stageId is null.
     */
    private fun editStageName() {
        if (!ProjectDetailActivity.hasAccess(ProjectOperateAccess.EDIT_STAGE.name)) {
            ToastUtils.showToast("你没有编辑阶段的权限")
            return
        }
        val dialog = SimpleInputDialog.newInstance(
            "修改阶段名",
            "请输入阶段名",
            projectStageBean?.stageName,
            50
        )
        dialog.setOnSaveListener {
            projectStageBean?.let { stage ->
                stage.stageId?.let { id -> editTaskStageName(id, it) }
            }
        }
        dialog.show(this@TaskFragment.childFragmentManager, SimpleInputDialog::class.java.simpleName)
    }

    /**
     * Reached from the popup's first item; it repeats showAddStageDialog's permission check and
     * dialog.
     */
    private fun addStage() {
        if (!ProjectDetailActivity.hasAccess(ProjectOperateAccess.EDIT_STAGE.name)) {
            ToastUtils.showToast("你没有添加阶段的权限")
            return
        }
        val dialog = SimpleInputDialog.newInstance("添加阶段", "请输入阶段名", null, 50)
        dialog.setOnSaveListener {
            this@TaskFragment.addTaskStage(it)
        }
        dialog.show(this@TaskFragment.childFragmentManager, SimpleInputDialog::class.java.simpleName)
    }

    /**
     * Started for a result under REQUEST_TASK_DETAIL, so onActivityResult can tell when the user
     * comes back from a task.
     */
    private fun goEditTask(taskId: String?, projectId: String?) {
        startActivityWithTransition(
            ProjectTaskDetailActivity.buildIntent(
                requireContext(),
                taskId,
                projectId
            ), REQUEST_TASK_DETAIL
        )
    }

    /**
     * For REQUEST_TASK_DETAIL, either RESULT_OK or 999 reloads the stages. Any other result, or
     * any other request, is ignored. The two checks exclude each other, so a reload happens at
     * most once.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_TASK_DETAIL) {
            refresh()
        }
        if (resultCode == 999 && requestCode == REQUEST_TASK_DETAIL) {
            refresh()
        }
    }

    /**
     * Binds one row per task inside a stage row. Every view state is set in both branches, so a
     * recycled row keeps nothing from its previous task.
     */
    inner class TaskAdapter() :
        AutoRefreshAdapter<CacheViewHolder, ProjectStageTaskInfo>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
            return CacheViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_coop_project_stage_task, parent, false)
            )
        }

        override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
            val task = get(position)
            val context = holder.itemView.context
            holder.containerView.findViewById<TextView>(R.id.tvTaskTime).text =
                task.taskStartEndTime
            // A blank time is made INVISIBLE rather than GONE, so the row keeps its layout.
            if (holder.containerView.findViewById<TextView>(R.id.tvTaskTime).text.isNullOrBlank()) {
                holder.containerView.findViewById<TextView>(R.id.tvTaskTime).visibility =
                    View.INVISIBLE
            } else {
                holder.containerView.findViewById<TextView>(R.id.tvTaskTime).visibility =
                    View.VISIBLE
            }
            // The warning colour is applied only to overdue tasks. The other branch restores the
            // layout's original colour.
            val tvTaskTime = holder.containerView.findViewById<TextView>(R.id.tvTaskTime)
            // The tag is filled only while empty, so it captures the layout's colours on first
            // bind, before any overdue colour is applied. The non-overdue branch reads it back.
            if (tvTaskTime.getTag(R.id.tvTaskTime) == null) {
                tvTaskTime.setTag(R.id.tvTaskTime, tvTaskTime.textColors)
            }
            if (task.isOutOfDate) {
                holder.containerView.findViewById<TextView>(R.id.tvTaskTime)
                    .setTextColor(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.cooperate_color_serious,
                            context.theme
                        )
                    )
            } else {
                tvTaskTime.setTextColor(tvTaskTime.getTag(R.id.tvTaskTime) as ColorStateList)
            }
            // When a task is both important and emergent, the important flag wins. The flag is
            // made INVISIBLE when neither applies, keeping its space.
            if (task.isImportantTask) {
                holder.containerView.findViewById<TextView>(R.id.tvFlag).visibility = View.VISIBLE
                holder.containerView.findViewById<TextView>(R.id.tvFlag).isSelected = true
                holder.containerView.findViewById<TextView>(R.id.tvFlag).text = "重要"
                holder.containerView.findViewById<TextView>(R.id.tvFlag)
                    .setTextColor(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.cooperate_color_warning,
                            context.theme
                        )
                    )

            } else if (task.isEmergentTask) {
                holder.containerView.findViewById<TextView>(R.id.tvFlag).visibility = View.VISIBLE
                holder.containerView.findViewById<TextView>(R.id.tvFlag).isSelected = false
                holder.containerView.findViewById<TextView>(R.id.tvFlag).text = "紧急"
                holder.containerView.findViewById<TextView>(R.id.tvFlag)
                    .setTextColor(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.cooperate_color_serious,
                            context.theme
                        )
                    )
            } else {
                holder.containerView.findViewById<TextView>(R.id.tvFlag).visibility = View.INVISIBLE
            }
            val tvTaskName = holder.containerView.findViewById<ExpandTextView>(R.id.tvTaskName)
            // A complete task gets the assist text colour and a checked icon in blue. An
            // incomplete one gets the main text colour and an unchecked icon in a translucent
            // assist colour.
            if (task.isComplete) {
                tvTaskName.setContentTextColor(
                    ResourcesCompat.getColor(
                        context.resources,
                        R.color.cooperate_color_text_assist,
                        context.theme
                    )
                )
                holder.containerView.findViewById<DrawIconFontTextView>(R.id.diftCompleteFlag)
                    .setIcon(getString(R.string.icon_checked))
                holder.containerView.findViewById<DrawIconFontTextView>(R.id.diftCompleteFlag)
                    .setColor(ContextCompat.getColor(context, R.color.cooperate_color_fachan_blue))
            } else {
                tvTaskName.setContentTextColor(
                    ResourcesCompat.getColor(
                        context.resources,
                        R.color.cooperate_color_text_main,
                        context.theme
                    )
                )
                holder.containerView.findViewById<DrawIconFontTextView>(R.id.diftCompleteFlag)
                    .setIcon(getString(R.string.icon_unchecked))
                holder.containerView.findViewById<DrawIconFontTextView>(R.id.diftCompleteFlag)
                    .setColor(
                        ContextCompat.getColor(
                            context,
                            R.color.cooperate_color_text_assist_trans_66
                        )
                    )
            }
            tvTaskName.setCurrentText(task.taskName ?: "")
            // Both the name view and the whole row open the same task detail screen.
            tvTaskName.setClick {
                goEditTask(task.taskId, projectId)
            }
            val layoutParams =
                holder.containerView.findViewById<DrawIconFontTextView>(R.id.diftCompleteFlag).layoutParams as ConstraintLayout.LayoutParams
            // The top margin is half the absolute difference between 15sp and 16dp in pixels,
            // using integer division. For example, 45 px and 48 px give abs(-3) / 2 = 1.
            layoutParams.topMargin = abs(
                WindowUtils.sp2px(
                    this@TaskFragment.requireContext(),
                    15f
                ) - WindowUtils.dip2Px(16f)
            ) / 2
            // The avatar is shown only when the task has a user. A missing userId is replaced with
            // the current time in milliseconds as the MemberBean id.
            if (task.user != null) {
                holder.containerView.findViewById<IconFontTextView>(R.id.iftAvatar).visibility =
                    View.VISIBLE
                holder.containerView.findViewById<IconFontTextView>(R.id.iftAvatar).loadAvatar(
                    MemberBean(
                        task.user?.userId
                            ?: System.currentTimeMillis().toString(),
                        task.user?.name,
                        task.user?.headImage
                    )
                )
            } else {
                holder.containerView.findViewById<IconFontTextView>(R.id.iftAvatar).visibility =
                    View.INVISIBLE
            }
            holder.itemView.singleClick {
                //进入修改任务页面
                goEditTask(task.taskId, projectId)
            }
            // Taps flip the status: 1 is sent as 0, and any other status (for example 0 or 2) is
            // sent as 1. The result comes back through onTaskCompleteChangeSuccess, which reloads
            // everything.
            holder.containerView.findViewById<DrawIconFontTextView>(R.id.diftCompleteFlag)
                .singleClick {
                    setTaskComplete(
                        task.taskId, if (task.taskStatus == 1) 0 else 1
                    )
                }
            val mCl = holder.containerView.findViewById<ConstraintLayout>(R.id.mCl)
            // Every row gets the xxh_dp_24 top padding. Only the stage's last task uses the
            // smaller xxh_dp_6 bottom padding; the others use xxh_dp_24.
            if (position == data.size - 1) {
                mCl.setPadding(
                    0,
                    this@TaskFragment.resources.getDimension(R.dimen.xxh_dp_24).toInt(),
                    0,
                    this@TaskFragment.resources.getDimension(R.dimen.xxh_dp_6).toInt()
                )
            } else {
                mCl.setPadding(
                    0,
                    this@TaskFragment.resources.getDimension(R.dimen.xxh_dp_24).toInt(),
                    0,
                    this@TaskFragment.resources.getDimension(R.dimen.xxh_dp_24).toInt()
                )
            }
        }
    }

}
