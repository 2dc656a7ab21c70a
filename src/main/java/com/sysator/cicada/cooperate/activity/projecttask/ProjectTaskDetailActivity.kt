/*
 * Shows one project task and lets the user edit it. initView wires each editable field to a dialog
 * or popup, embeds a FileUploadFragment for attachments, and asks the presenter for both the task
 * detail and the user's access list. The presenter answers through the
 * ProjectTaskDetailContract.View callbacks. onTaskDetailLoad redraws the whole screen from the
 * ProjectStageTaskInfo kept in taskDetail. Most success callbacks patch one field of that object
 * and redraw only its view, while check item edits, sent comments and linked files reload the full
 * detail. taskDetail is null until the first load, and it goes back to the caller in the result
 * Intent on back or delete.
 */
package com.sysator.cicada.cooperate.activity.projecttask

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.reflect.TypeToken
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.GestureDetectorHolder
import com.sysator.cicada.R
import com.sysator.cicada.WebViewActivity
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.cooperate.activity.create.FileUploadFragment
import com.sysator.cicada.cooperate.activity.createfinance.SendCommentActivity
import com.sysator.cicada.cooperate.activity.projectdetail.file.BottomShareDialog
import com.sysator.cicada.cooperate.activity.projectdetail.overview.ProjectOperateAccess
import com.sysator.cicada.cooperate.activity.projecttab.SimpleInputDialog
import com.sysator.cicada.cooperate.activity.selectmember.SelectMemberDialog
import com.sysator.cicada.cooperate.entity.LikeCommentResult
import com.sysator.cicada.cooperate.entity.OptionFile
import com.sysator.cicada.cooperate.entity.ProjectStageTaskInfo
import com.sysator.cicada.cooperate.entity.TaskCheckItem
import com.sysator.cicada.cooperate.entity.TaskComment
import com.sysator.cicada.cooperate.entity.TaskShareInfo
import com.sysator.cicada.cooperate.entity.TaskUser
import com.sysator.cicada.member.Params
import com.sysator.cicada.utils.FileIconUtils
import com.sysator.cicada.utils.GsonUtils
import com.sysator.cicada.utils.MyDividerItemDecoration
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.glide.loadAvatar
import com.sysator.cicada.view.ExpandTextView
import com.sysator.cicada.view.TagLayout.TagAdapter
import com.sysator.cicada.view.TagLayout.TagLayout
import com.sysator.cicada.view.iconfont.DrawIconFontTextView
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow
import com.sysator.cicada.singleClick
import com.sysator.cicada.setClick
import com.sysator.cicada.startHomePage

import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.simple.eventbus.EventBus

/**
 * The View half of an MVP pair. Clicks and dialog results call methods on presenter, and the
 * presenter reports each outcome through one of the override callbacks below, which keep
 * taskDetail and the visible views in step.
 */
class ProjectTaskDetailActivity : PresenterActivity<ProjectTaskDetailPresenter>(), ProjectTaskDetailContract.View {

    companion object {

        /**
         * Keys for the launching Intent extras. TASK_DETAIL is public so the caller can read the
         * updated task back out of the result Intent.
         */
        private const val TASK_ID = "task_id"
        private const val PROJECT_ID = "project_id"
        const val TASK_DETAIL = "task_detail"

        /**
         * Result code set by onTaskDeleteSuccess, so the caller can tell a deleted task apart from
         * a normal return, which uses Activity.RESULT_OK.
         */
        const val RESULT_DELETE = 999
        private const val REQUEST_EDIT_CHARGE = 0
        private const val REQUEST_EDIT_EXECUTOR = 1
        /**
         * Request code for SendCommentActivity; onActivityResult only acts on results that carry
         * this code.
         */
        private const val REQUEST_SEND_COMMENT = 2

        /**
         * Either id may be null here. However, taskId is read in initView, and a missing task id
         * then throws.
         */
        fun buildIntent(context: Context, taskId: String?, projectId: String?): Intent {
            return Intent(context, ProjectTaskDetailActivity::class.java)
                    .putExtra(TASK_ID, taskId)
                    .putExtra(PROJECT_ID, projectId)
        }
    }

    /**
     * Called by the base class to create the presenter, which reports back to this activity
     * through the View callbacks.
     */
    override fun createPresenter(): ProjectTaskDetailPresenter {
        return ProjectTaskDetailPresenter(this, ProjectTaskDetailModule())
    }

    override fun getContentViewLayoutId(): Int {
        return R.layout.activity_coop_project_task_detail
    }

    /**
     * Read once from the launching Intent on first use. Throws IllegalArgumentException when the
     * extra is absent, so the screen cannot run without a task id.
     */
    internal val taskId: String by lazy {
        intent.getStringExtra(TASK_ID) ?: throw IllegalArgumentException("task id must not be null")
    }

    /**
     * May be null. Most presenter calls that need it either bail out with return@singleClick or
     * pass "" or null, depending on the call site.
     */
    internal val projectId: String? by lazy {
        intent.getStringExtra(PROJECT_ID)
    }

    /**
     * Holds the access names delivered by onUserAccessLoaded; stays null until that callback runs.
     */
    private var accesses: ArrayList<String>? = null

    /**
     * The task being shown. Every handler that reads it through ?. does nothing before
     * onTaskDetailLoad has stored a value.
     */
    private var taskDetail: ProjectStageTaskInfo? = null

    /**
     * Parses a date and a time joined by one space in the yyyy-MM-dd HH:mm:ss pattern.
     * createTimeTag fills a missing time with 00:00:00 so the pattern always has both parts.
     */
    private val sourceFormatter: SimpleDateFormat by lazy {
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
    }

    /**
     * Renders only the day, with slashes. With a four-digit year the result is 10 characters long,
     * which createTimeTag relies on when it inserts the start time at index 10.
     */
    private val outFormatter: SimpleDateFormat by lazy {
        SimpleDateFormat("yyyy/MM/dd", Locale.CHINA)
    }

    /**
     * Both adapters are inner classes, so their bind code can call presenter, hasAccess and the
     * activity's dialogs directly.
     */
    private val checkItemAdapter: CheckItemAdapter = CheckItemAdapter()
    private val commentAdapter: TaskCommentAdapter = TaskCommentAdapter()

    /**
     * Created lazily on the first touch, with closeWhenScroll and shouldClearFocus set as given
     * here.
     */
    private val gestureDetectorHolder: GestureDetectorHolder by lazy {
        GestureDetectorHolder(this).apply {
            closeWhenScroll = true
            shouldClearFocus = false
        }
    }

    /**
     * Every touch goes to the holder first, along with the back icon view.
     * super.dispatchTouchEvent runs only when the holder returns true, so a false return keeps the
     * event from reaching any view on the screen.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        return gestureDetectorHolder.dispatchMotionEvent(event, findViewById<IconFontTextView>(R.id.iftActionLeft))
                && super.dispatchTouchEvent(event)
    }

    /**
     * Runs once to wire views. It ends by starting the two loads; until their callbacks arrive,
     * taskDetail is null and the screen shows layout defaults.
     */
    override fun initView() {
        findViewById<IconFontTextView>(R.id.iftActionLeft).apply {
            setIcon(0, 18, getString(R.string.icon_left_allow))
            singleClick {
                onBackPressed()
            }
        }
        findViewById<IconFontTextView>(R.id.iftTitle).apply {
            text = "任务详情"
        }
        findViewById<IconFontTextView>(R.id.iftActionRight).apply {
            setIcon(0, 18, getString(R.string.icon_more))
            singleClick {
                showMoreTaskOperation()
            }
        }
        // Toggles completion. Nothing happens before the detail has loaded (taskDetail null) or
        // when projectId is null. The outcome arrives in onTaskCompleteChangeSuccess.
        findViewById<DrawIconFontTextView>(R.id.iftCheckBox).apply {
            singleClick {
                taskDetail?.let {
                    if (!hasAccess(ProjectOperateAccess.FINISH_ACTIVE_TASK.name)) {
                        ToastUtils.showToast("你没有修改任务完成状态的权限")
                        return@singleClick
                    }
                    // The new status is the opposite of the current one: taskStatus 1 sends 0, and
                    // any other value, including 0, sends 1.
                    presenter.reverseTaskCompleteStatus(taskId, projectId ?: return@singleClick, if (it.taskStatus == 1) 0 else 1)
                }
            }
        }
        // Tapping the name opens an input dialog prefilled from the view's current text. The
        // result reaches onTaskNameEditSuccess.
        findViewById<TextView>(R.id.tvTaskName).apply {
            singleClick {
                if (!hasAccess(ProjectOperateAccess.EDIT_TASK.name)) {
                    ToastUtils.showToast("你没有编辑任务的权限")
                    return@singleClick
                }
                showEditTaskNameDialog()
            }
        }
        // Opens the single-choice member picker for the task's responsible person; see
        // showSelectMemberDialog.
        findViewById<TextView>(R.id.tvChargePersonName).apply {
            singleClick {
                if (!hasAccess(ProjectOperateAccess.EDIT_TASK_HEADER.name)) {
                    ToastUtils.showToast("你没有设置任务负责人的权限")
                    return@singleClick
                }
                showSelectMemberDialog()
            }
        }
        // Opens the priority popup; the chosen level reaches onTaskLevelChangeSuccess.
        findViewById<DrawIconFontTextView>(R.id.diftEmergency).apply {
            singleClick {
                if (!hasAccess(ProjectOperateAccess.EDIT_TASK.name)) {
                    ToastUtils.showToast("你没有编辑任务的权限")
                    return@singleClick
                }
                showSelectPriorityDialog()
            }
        }
        // Three views open the executor picker. Its access check lives inside
        // showSelectExecutorMemberDialog, not at these call sites.
        findViewById<TextView>(R.id.tvEmptyMember).apply {
            singleClick {
                showSelectExecutorMemberDialog()
            }
        }
        findViewById<LinearLayout>(R.id.llTaskMember).apply {
            singleClick {
                showSelectExecutorMemberDialog()
            }
        }
        findViewById<ImageView>(R.id.ivMoreMember).apply {
            singleClick {
                showSelectExecutorMemberDialog()
            }
        }
        // Opens the start/end time picker prefilled from taskDetail.
        findViewById<TextView>(R.id.tvTaskTime).apply {
            singleClick {
                if (!hasAccess(ProjectOperateAccess.EDIT_TASK.name)) {
                    ToastUtils.showToast("你没有编辑任务的权限")
                    return@singleClick
                }
                showSelectTaskTimeDialog()
            }
        }
        // One icon with two roles, chosen by the current text of tvTaskTime. Blank text means no
        // time is set, so it opens the picker, matching the arrow image set in
        // updateTaskStartEndTime. Otherwise it clears the time, matching the close image. The
        // access check is repeated in both branches.
        findViewById<ImageView>(R.id.iftClearTime).apply {
            singleClick {
                if (findViewById<TextView>(R.id.tvTaskTime).text.isNullOrBlank()) {
                    if (!hasAccess(ProjectOperateAccess.EDIT_TASK.name)) {
                        ToastUtils.showToast("你没有编辑任务的权限")
                        return@singleClick
                    }
                    showSelectTaskTimeDialog()
                } else {
                    if (!hasAccess(ProjectOperateAccess.EDIT_TASK.name)) {
                        ToastUtils.showToast("你没有编辑任务的权限")
                        return@singleClick
                    }
                    // Skipped when projectId is null. On success onTaskTimeClear nulls all four
                    // time fields.
                    presenter.clearTaskTime(taskId, projectId ?: return@singleClick)
                }
            }
        }

        findViewById<TextView>(R.id.tvTaskDesc).apply {
            singleClick {
                if (!hasAccess(ProjectOperateAccess.EDIT_TASK.name)) {
                    ToastUtils.showToast("你没有编辑任务的权限")
                    return@singleClick
                }
                showInputDescDialog()
            }
        }

        // Passing a null item with isEdit false makes the dialog create a new check item for this
        // task.
        findViewById<LinearLayout>(R.id.llCheckItemTitle).apply {
            singleClick {
                if (!hasAccess(ProjectOperateAccess.EDIT_CHECK.name)) {
                    ToastUtils.showToast("你没有编辑检查项的权限")
                    return@singleClick
                }
                showAddEditCheckItemDialog(null, false)
            }
        }

        // Check items come from taskDetail.taskCheckList via checkItemAdapter.refresh in
        // onTaskDetailLoad.
        findViewById<RecyclerView>(R.id.rvTaskCheckItemList).apply {
            layoutManager = LinearLayoutManager(this@ProjectTaskDetailActivity)
            adapter = checkItemAdapter
        }
        findViewById<RecyclerView>(R.id.rvComment).apply {
            layoutManager = LinearLayoutManager(this@ProjectTaskDetailActivity)
            // The divider drawable is optional. When getDrawable returns null, the decoration is
            // still added with whatever drawable it has by default.
            val drawable = ResourcesCompat.getDrawable(resources, R.drawable.divider_coop_task_comment, theme)
            val decoration = MyDividerItemDecoration(this@ProjectTaskDetailActivity, RecyclerView.VERTICAL)
            if (drawable != null) {
                decoration.setDrawable(drawable)
            }
            addItemDecoration(decoration)
            adapter = commentAdapter
        }

        // The records dialog gets both ids directly; projectId may be null here.
        findViewById<FrameLayout>(R.id.btnCheckRecord).apply {
            singleClick {
                TaskRecordsDialog.newInstance(taskId, projectId)
                        .show(supportFragmentManager, TaskRecordsDialog::class.java.simpleName)
            }
        }
        // The comment is composed in a separate activity. Its result comes back through
        // onActivityResult under REQUEST_SEND_COMMENT. A null projectId is passed as "".
        findViewById<FrameLayout>(R.id.btnSendComment).apply {
            singleClick {
                startActivityForResult(SendCommentActivity.buildIntent(this@ProjectTaskDetailActivity, projectId
                        ?: "", taskId), REQUEST_SEND_COMMENT)
            }
        }

        // Looks the fragment up by the tag used when it is added below, so the tag in both places
        // must stay the same.
        findViewById<LinearLayout>(R.id.llFileTitle).apply {
            singleClick {
                supportFragmentManager.findFragmentByTag(FileUploadFragment::class.java.simpleName)?.let {
                    if (it is FileUploadFragment) {
                        it.showSelectFileUploadTypeDialog(true, false)
                    }
                }
            }
        }
        findViewById<ExpandTextView>(R.id.tvTaskLinkTarget).apply {
            setClick { }
        }

        // The fragment owns the attachment list UI and reports back through the four callbacks set
        // on it below.
        val fileUploadFragment: FileUploadFragment = FileUploadFragment.newInstance(
                null, taskId, projectId, 21, true, true, true)
        fileUploadFragment.apply {
            // Deleting routes through the presenter. The fragment's own list is only updated
            // later, in onFileDeleteSuccess.
            deleteInterceptor = {
                presenter.removeFileLink(it, it.bizId, taskId, projectId)
            }

            // Empty selections are ignored. A file with a null fileId contributes "" to the id
            // list, and the full file list travels along with the ids.
            linkInterceptor = {
                if (it.isNotEmpty()) {
                    presenter.linkTaskFile(taskId, projectId, ArrayList(it.map { it.fileId
                        ?: "" }), it)
                }
            }
            // Each uploaded file is appended to taskDetail's attachment list so the model matches
            // the fragment until the reload below.
            uploadSuccessCallback = {
                taskDetail?.taskAttachmentList?.add(it)
            }
            // Once every upload has finished, the whole detail is reloaded, replacing the list
            // appended to above.
            allFileUploadSuccess = {
                presenter.loadTaskDetail(taskId, projectId)
            }
        }

        // Added under the class's simple name, which onTaskDetailLoad, onFileDeleteSuccess and the
        // file title click all use to find it again. commitAllowingStateLoss lets the commit
        // proceed even after state has been saved.
        supportFragmentManager.beginTransaction()
                .add(R.id.fileUploadContainer, fileUploadFragment, FileUploadFragment::class.java.simpleName)
                .show(fileUploadFragment).commitAllowingStateLoss()

        // The two requests are issued one after the other, and each answers through its own
        // callback: onTaskDetailLoad and onUserAccessLoaded.
        presenter.loadTaskDetail(taskId, projectId)
        presenter.loadUserAccess(projectId)
    }

    /**
     * Shared by the add path (null item, isEdit false) and the edit path (existing item, isEdit
     * true). The item returned by the dialog is stamped with this screen's taskId and projectId
     * before isEdit picks addCheckItem or editCheckItem. onCheckItemChanged then reloads the full
     * detail.
     */
    internal fun showAddEditCheckItemDialog(checkItem: TaskCheckItem?, isEdit: Boolean) {
        CreateEditTaskCheckItemDialog.newInstance(checkItem, projectId, isEdit)
                .apply {
                    setResultListener {
                        it.taskId = taskId
                        it.projectId = projectId

                        if (!isEdit) {
                            presenter.addCheckItem(it)
                        } else {
                            presenter.editCheckItem(it)
                        }
                    }
                }.show(supportFragmentManager, CreateEditTaskCheckItemDialog::class.java.simpleName)
    }

    /**
     * Rows for the task's check items, filled by refresh in onTaskDetailLoad. Each row toggles,
     * edits or deletes its item through the presenter.
     */
    inner class CheckItemAdapter : AutoRefreshAdapter<CacheViewHolder, TaskCheckItem>() {
        val activity get() = this@ProjectTaskDetailActivity
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
            val itemView: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_coop_task_detail_check_item, parent, false)
            return CacheViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
            // Recycled views keep old state, so every attribute below is set in both branches. For
            // example, the strike-through flag is cleared explicitly, or a holder reused from a
            // completed item would still show the line.
            val item: TaskCheckItem = get(position)
            holder.containerView.findViewById<TextView>(R.id.tvCheckItemName).apply {
                text = item.checkName
                if (item.isComplete) {
                    paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                } else {
                    paintFlags = paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                }
            }
            // A new tag adapter is built on every bind, so the tags always reflect the bound item.
            holder.containerView.findViewById<TagLayout>(R.id.checkItemTag)
                    .setAdapter(CheckItemTagAdapter(item, holder.itemView.context))

            // checkStatus 1 shows the checked icon in blue. Any other value shows the unchecked
            // icon in the muted colour, and the name colour below follows the same test.
            holder.containerView.findViewById<DrawIconFontTextView>(R.id.iftCheckItemStatus).apply {
                setIcon(getString(if (item.checkStatus == 1) R.string.icon_checked else R.string.icon_unchecked))
                setColor(if (item.checkStatus == 1) ContextCompat.getColor(this@ProjectTaskDetailActivity, R.color.cooperate_color_fachan_blue)
                else ContextCompat.getColor(this@ProjectTaskDetailActivity, R.color.cooperate_color_text_assist_trans))
            }
            holder.containerView.findViewById<TextView>(R.id.tvCheckItemName).apply {
                setTextColor(if (item.checkStatus == 1) ContextCompat.getColor(this@ProjectTaskDetailActivity, R.color.cooperate_color_text_assist)
                else ContextCompat.getColor(this@ProjectTaskDetailActivity, R.color.cooperate_color_text_main))
            }

            holder.containerView.findViewById<DrawIconFontTextView>(R.id.iftCheckItemStatus).apply {
                singleClick {
                    if (!hasAccess(ProjectOperateAccess.EDIT_CHECK.name)) {
                        ToastUtils.showToast("你没有编辑检查项的权限")
                        return@singleClick
                    }
                    // Sends the opposite status: 1 becomes 0, anything else becomes 1. A null
                    // checkId is sent as "". The outcome reaches onCheckItemStatusChanged, which
                    // flips the local copy.
                    presenter.updateCheckItemStatus(item.checkId ?: "", projectId, if (item.checkStatus == 1) 0 else 1)
                }
            }

            holder.containerView.findViewById<TextView>(R.id.tvCheckItemName).apply {
                singleClick {
                    if (!hasAccess(ProjectOperateAccess.EDIT_CHECK.name)) {
                        ToastUtils.showToast("你没有编辑检查项的权限")
                        return@singleClick
                    }
                    showAddEditCheckItemDialog(item, true)
                }
            }

            // Any button in the confirmation dismisses it. Deletion is only requested for the
            // confirm button and a non-blank checkId, and its outcome reaches onCheckItemDelete.
            holder.containerView.findViewById<IconFontTextView>(R.id.iftDelete).apply {
                singleClick {
                    if (!hasAccess(ProjectOperateAccess.EDIT_CHECK.name)) {
                        ToastUtils.showToast("你没有编辑检查项的权限")
                        return@singleClick
                    }
                    val dialog = CurrencyDialog.newInstance("是否确定删除检查项\"${item.checkName}\"？", "删除", Color.RED)
                    dialog.setClickListener { d, view ->
                        d.dismiss()
                        if (view.id == R.id.btnConfirm) {
                            if (!item.checkId.isNullOrBlank()) {
                                presenter.deleteCheckItem(item.checkId!!, projectId)
                            }
                        }
                    }
                    dialog.show(supportFragmentManager, CurrencyDialog::class.java.simpleName)
                }
            }
        }
    }

    /**
     * Shows up to two tags for a check item: a user tag when checkHeader is non-blank, and a time
     * tag when endDate is non-blank. Example: with both set, getCount is 2, position 0 is the user
     * tag and position 1 the time tag. With only endDate set, getCount is 1 and the single tag is
     * the time tag.
     */
    inner class CheckItemTagAdapter(val checkItem: TaskCheckItem, val context: Context) : TagAdapter() {

        /**
         * Counts one for each non-blank field, so the value ranges from 0 to 2.
         */
        override fun getCount(): Int = (if (checkItem.checkHeader.isNullOrBlank()) 0 else 1) + (if (checkItem.endDate.isNullOrBlank()) 0 else 1)

        /**
         * When the count is 1, which tag to build is decided by checkHeader, not by position. Any
         * count other than 1 or 2 throws.
         */
        override fun getView(position: Int, parent: ViewGroup): View {
            if (getCount() == 1) {
                return if (!checkItem.checkHeader.isNullOrBlank()) {
                    createUserTag()
                } else {
                    createTimeTag()
                }
            } else if (getCount() == 2) {
                return when (position) {
                    0 -> createUserTag()
                    1 -> createTimeTag()
                    else -> throw IllegalArgumentException("never in here")
                }
            } else {
                throw IllegalArgumentException("should never in here")
            }
        }

        /**
         * The tag's text is checkUser's name, while whether it is shown at all depends on
         * checkHeader. Compound drawables are removed and the size is fixed at 12sp.
         */
        private fun createUserTag(): View {
            return LayoutInflater.from(context)
                    .inflate(R.layout.item_tag_edit_check_item, findViewById<TagLayout>(R.id.tagLayout), false)
                    .apply {
                        if (this is TextView) {
                            setText(checkItem.checkUser?.name)
                            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                            setCompoundDrawables(null, null, null, null)
                        }
                    }
        }

        /**
         * Builds a range like "<start day> 09:00-<end day> 18:30". With endTime 18:30:00 the
         * builder first holds "<end day> 18:30". A start date turns it into "<start day>-<end day>
         * 18:30". Inserting "09:00" at index 10 and then " " at the same index puts the space
         * before the time, just after the 10-character start day.
         */
        private fun createTimeTag(): View {
            return LayoutInflater.from(context)
                    .inflate(R.layout.item_tag_edit_check_item, findViewById<TagLayout>(R.id.tagLayout), false)
                    .apply {
                        if (this is TextView) {
                            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                            setCompoundDrawables(null, null, null, null)
                            // A missing endTime is replaced by 00:00:00 so the string matches
                            // sourceFormatter. SimpleDateFormat.parse throws ParseException when
                            // the combined text does not match.
                            val endDate: Date? = sourceFormatter.parse("${checkItem.endDate} ${if (checkItem.endTime.isNullOrEmpty()) "00:00:00" else checkItem.endTime}")
                            val tmp: StringBuilder = StringBuilder()
                            // The start part is optional. Without startDate the tag shows only the
                            // end.
                            val startDate: Date? = if (!checkItem.startDate.isNullOrEmpty()) {
                                sourceFormatter.parse("${checkItem.startDate} ${if (checkItem.startTime.isNullOrEmpty()) "00:00:00" else checkItem.startTime}")
                            } else null
                            tmp.clear()
                            if (endDate != null) {
                                tmp.append(outFormatter.format(endDate))
                                // Only the first five characters of the stored time are shown,
                                // i.e. HH:mm, and only when the time is non-null.
                                if (checkItem.endTime != null) {
                                    tmp.append(" ")
                                            .append(checkItem.endTime!!.substring(0, 5))
                                }
                                if (startDate != null) {
                                    tmp.insert(0, "-").insert(0, outFormatter.format(startDate))
                                    if (checkItem.startTime != null) {
                                        tmp.insert(10, checkItem.startTime!!.subSequence(0, 5)).insert(10, " ")
                                    }
                                }
                            }
                            setText(tmp.toString())
                        }
                    }
        }

    }

    /**
     * Stamps this screen's projectId onto taskDetail before sharing. Nothing is shown when the
     * share info is null or the task has no name.
     */
    override fun onShareInfoLoad(t: TaskShareInfo?) {
        taskDetail?.projectId = projectId
        if (t != null) {
            taskDetail?.taskName?.let {
                BottomShareDialog.newInstance(t, it, null, false, null, taskDetail)
                        .show(supportFragmentManager, BottomShareDialog::class.java.simpleName)
            }
        }
    }

    override fun showError(t: Throwable?) {
        super.showError(t)
    }

    /**
     * Stores the access names from the presenter; they replace any earlier list.
     */
    override fun onUserAccessLoaded(list: ArrayList<String>) {
        accesses = list
    }

    /**
     * 任务详情返回
     */
    override fun onTaskDetailLoad(task: ProjectStageTaskInfo) {
        // Stored first because the helpers called below (updateTaskLevel, updateTaskExecutors,
        // updateTaskStartEndTime, handleCommentVisible) read taskDetail rather than this
        // parameter.
        this.taskDetail = task

        // The completion icon and colour logic is repeated in onTaskCompleteChangeSuccess, so both
        // places must change together.
        findViewById<DrawIconFontTextView>(R.id.iftCheckBox).apply {
            setIcon(getString(if (task.isComplete) R.string.icon_checked else R.string.icon_unchecked))
            setColor(
                    ContextCompat.getColor(this@ProjectTaskDetailActivity,
                            if (task.isComplete) R.color.cooperate_color_fachan_blue else R.color.cooperate_color_text_assist_trans_66)
            )
        }
        findViewById<TextView>(R.id.tvTaskName).apply {
            setText(task.taskName)
        }
        findViewById<TextView>(R.id.tvTaskName).apply {
            setTextColor(
                    ContextCompat.getColor(this@ProjectTaskDetailActivity,
                            if (task.isComplete) R.color.cooperate_color_text_assist else R.color.cooperate_color_text_main
                    )
            )
        }
        // Completed tasks get a strike-through name; the flag is cleared otherwise, since the same
        // view is redrawn after every reload.
        if (task.isComplete) {
            findViewById<TextView>(R.id.tvTaskName).apply {
                paintFlags = findViewById<TextView>(R.id.tvTaskName).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            }
        } else {
            findViewById<TextView>(R.id.tvTaskName).apply {
                paintFlags = findViewById<TextView>(R.id.tvTaskName).paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            }
        }
        updateChargePerson(task)
        updateTaskLevel()

        // Shows the project name followed directly by the stage name, with no separator: names "P"
        // and "S" give "PS". A missing project name counts as "".
        findViewById<ExpandTextView>(R.id.tvTaskLinkTarget).apply {
            setCurrentText(StringBuilder(taskDetail?.projectName ?: "").apply {
                taskDetail?.stageName?.let {
                    append(it)
                }
            }.toString())
        }

        updateTaskExecutors()

        updateTaskStartEndTime()

        findViewById<TextView>(R.id.tvTaskDesc).apply {
            text = task.taskDesc
        }

        // A null check list refreshes the adapter with an empty list, so rows from an earlier load
        // are removed.
        checkItemAdapter.refresh(taskDetail?.taskCheckList ?: ArrayList(), null)

        // Skipped when the attachment list is null, in which case the fragment keeps what it
        // already had.
        taskDetail?.taskAttachmentList?.let { files ->
            supportFragmentManager.findFragmentByTag(FileUploadFragment::class.java.simpleName)?.let {
                if (it is FileUploadFragment) {
                    it.updateFileBean(files)
                }
            }
        }

        // Visibility is decided from taskDetail before the adapter is refreshed; both read the
        // same list.
        handleCommentVisible()

        commentAdapter.refresh(taskDetail?.taskCommentList
                ?: ArrayList(), null)

    }

    /**
     * Hides the whole comment section when the list is null or empty. Also called after a comment
     * is deleted, so removing the last comment hides the section.
     */
    private fun handleCommentVisible() {
        var hasComment: Boolean = !taskDetail?.taskCommentList.isNullOrEmpty()
        findViewById<ConstraintLayout>(R.id.clComment).apply {
            visibility = if (hasComment) {
                View.VISIBLE
            } else View.GONE
        }
    }

    /**
     * The clear-time icon is chosen from the text just set, not from the model. Blank text gets
     * the arrow and anything else gets the close image, which is the same test the iftClearTime
     * click uses.
     */
    private fun updateTaskStartEndTime() {
        findViewById<TextView>(R.id.tvTaskTime).apply {
            text = taskDetail?.getTaskStartEndTime()
        }

        if (findViewById<TextView>(R.id.tvTaskTime).text.isNullOrBlank()) {
            findViewById<ImageView>(R.id.iftClearTime).apply {
                setImageResource(R.drawable.ic_arrow_more_small)
            }
        } else {
            findViewById<ImageView>(R.id.iftClearTime).apply {
                setImageResource(R.drawable.ic_close_16)
            }
        }

    }

    /**
     * Rebuilds the executor chips from scratch on every call. removeAllViews comes first so
     * repeated loads or updates do not stack duplicate chips.
     */
    private fun updateTaskExecutors() {
        findViewById<LinearLayout>(R.id.llTaskMember).apply {
            removeAllViews()
        }
        // An empty or null list swaps the scroll row for the empty-member text, which still opens
        // the picker when tapped.
        if (taskDetail?.executorList.isNullOrEmpty()) {
            findViewById<HorizontalScrollView>(R.id.svTaskMember).apply {
                visibility = View.GONE
            }
            findViewById<TextView>(R.id.tvEmptyMember).apply {
                visibility = View.VISIBLE
            }
        } else {
            findViewById<HorizontalScrollView>(R.id.svTaskMember).apply {
                visibility = View.VISIBLE
            }
            findViewById<TextView>(R.id.tvEmptyMember).apply {
                visibility = View.GONE
            }
            // One chip per executor, each with its avatar and name. A null userId is passed to
            // MemberBean as "".
            taskDetail?.executorList?.forEach { user ->
                LayoutInflater.from(this).inflate(R.layout.item_project_member_tag, findViewById<LinearLayout>(R.id.llTaskMember), false)
                        .also { view ->
                            val ivAvatar = view.findViewById<IconFontTextView>(R.id.ivAvatar)
                            val tvMemberName = view.findViewById<TextView>(R.id.tvMemberName)
                            ivAvatar.loadAvatar(MemberBean(user.userId ?: "", user.name, user.headImage))
                            tvMemberName.text = user.name

                        }.let {
                            findViewById<LinearLayout>(R.id.llTaskMember).addView(it)
                        }
            }
        }
    }

    /**
     * Text and colour both come from taskDetail. The colour is only applied once the detail has
     * loaded.
     */
    private fun updateTaskLevel() {
        findViewById<DrawIconFontTextView>(R.id.diftEmergency).apply {
            text = taskDetail?.taskPriorityName
        }
        findViewById<DrawIconFontTextView>(R.id.diftEmergency).apply {
            taskDetail?.let {
                setColor(it.taskPriorityColor)
            }
        }
    }

    /**
     * Takes the task as a parameter so it can be called with the freshly loaded object or with
     * taskDetail after an update.
     */
    private fun updateChargePerson(task: ProjectStageTaskInfo) {
        if (task.hasChargePerson()) {
            findViewById<IconFontTextView>(R.id.iftChargePersonAvatar).loadAvatar(MemberBean(task.user?.userId
                    ?: "", task.user?.name, task.user?.headImage))
            findViewById<TextView>(R.id.tvChargePersonName).text = task.user?.name
        } else {
            // With no responsible person, the avatar view is reset to a plain placeholder icon.
            // Drawables, text and background are cleared explicitly because the view may still
            // show a previous avatar.
            findViewById<IconFontTextView>(R.id.iftChargePersonAvatar).apply {
                setCompoundDrawables(null, null, null, null)
                setText("")
                setBackground(ColorDrawable(Color.TRANSPARENT))
                setTextColor(ResourcesCompat.getColor(resources, R.color.cooperate_color_text_assist_trans, theme))
                setIcon(0, 14, R.string.icon_customer_manager)
            }
            findViewById<TextView>(R.id.tvChargePersonName).text = ""
        }
    }

    /**
     * Reads the comment text, attached file list and mentioned users returned by
     * SendCommentActivity, then sends them through the presenter. Results with other request codes
     * or a non-OK result code are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_SEND_COMMENT) {
            if (resultCode == Activity.RESULT_OK) {
                val comment = data?.getStringExtra("comment")
                val files = data?.getStringArrayListExtra("files")
                val atUser = data?.getStringExtra("at_user")
                // at_user holds a JSON list of maps, each with "first" and "second" entries.
                // {"first":"u1","second":"Li"} becomes the pair ("u1", "Li"). A missing "first"
                // becomes the string "null" through Kotlin's toString on null, and a missing
                // "second" becomes "".
                val atUserList = if (!atUser.isNullOrBlank()) {
                    val type: Type = object : TypeToken<ArrayList<HashMap<String, Any>>>() {}.type
                    GsonUtils.fromJson<ArrayList<HashMap<String, Any>>>(atUser, type)
                } else ArrayList()
                presenter.sendTaskComment(comment ?: "",
                        projectId ?: "",
                        files ?: ArrayList(),
                        taskId,
                        ArrayList(atUserList.map { it["first"].toString() to (it["second"] ?: "") }))
            }
        }
    }

    /**
     * Flips completion locally with reverseComplete instead of reloading, then redraws the same
     * three properties that onTaskDetailLoad sets. Nothing happens when the detail has not loaded.
     */
    override fun onTaskCompleteChangeSuccess(status: String) {
        if (taskDetail != null) {
            taskDetail?.reverseComplete()

            findViewById<DrawIconFontTextView>(R.id.iftCheckBox).apply {
                setIcon(getString(if (taskDetail?.isComplete == true) R.string.icon_checked else R.string.icon_unchecked))
                setColor(
                        ContextCompat.getColor(this@ProjectTaskDetailActivity,
                                if (taskDetail?.isComplete == true) R.color.cooperate_color_fachan_blue else R.color.cooperate_color_text_assist_trans_66)
                )
            }
            findViewById<TextView>(R.id.tvTaskName).apply {
                setTextColor(
                        ContextCompat.getColor(this@ProjectTaskDetailActivity,
                                if (taskDetail?.isComplete == true) R.color.cooperate_color_text_assist else R.color.cooperate_color_text_main
                        )
                )
            }
            if (taskDetail?.isComplete == true) {
                findViewById<TextView>(R.id.tvTaskName).apply {
                    paintFlags = findViewById<TextView>(R.id.tvTaskName).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                }
            } else {
                findViewById<TextView>(R.id.tvTaskName).apply {
                    paintFlags = findViewById<TextView>(R.id.tvTaskName).paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                }
            }
        }
    }

    /**
     * The remaining success callbacks follow one pattern: write the new value into taskDetail,
     * then redraw only the affected view, so the object returned on back reflects the edits.
     */
    override fun onTaskNameEditSuccess(value: String) {
        taskDetail?.taskName = value
        findViewById<TextView>(R.id.tvTaskName).apply {
            text = value
        }
    }

    /**
     * updateTaskLevel reads taskPriorityName and taskPriorityColor from taskDetail after the level
     * is written.
     */
    override fun onTaskLevelChangeSuccess(value: Int) {
        taskDetail?.taskLevel = value
        updateTaskLevel()
    }

    /**
     * A null charge clears the responsible person, and updateChargePerson then shows the
     * placeholder.
     */
    override fun onChargePersonUpdate(charge: TaskUser?) {
        taskDetail?.user = charge
        taskDetail?.let {
            updateChargePerson(it)
        }
    }

    override fun onTaskExecutorsChangeSuccess(executors: ArrayList<TaskUser>) {
        taskDetail?.executorList = executors
        updateTaskExecutors()
    }

    /**
     * All four fields are overwritten together, including nulls, and the time text and clear icon
     * are redrawn.
     */
    override fun onTaskTimeChangeSuccess(startDate: String?, startTime: String?, endDate: String?, endTime: String?) {
        taskDetail?.startDate = startDate
        taskDetail?.startTime = startTime
        taskDetail?.endDate = endDate
        taskDetail?.endTime = endTime
        updateTaskStartEndTime()
    }

    override fun onTaskDescChangeSuccess(value: String) {
        taskDetail?.taskDesc = value

        findViewById<TextView>(R.id.tvTaskDesc).apply {
            text = value
        }
    }

    /**
     * Any add or edit of a check item triggers a full reload rather than a local patch.
     */
    override fun onCheckItemChanged(checkItem: TaskCheckItem) {
        presenter.loadTaskDetail(taskId, projectId)
    }

    /**
     * Finds the item by id in taskDetail's list, flips its status and redraws only that row. A
     * null id, null list or unknown id gives -1 and changes nothing.
     */
    override fun onCheckItemStatusChanged(checkItemId: String?) {
        checkItemId?.let {
            val index = taskDetail?.taskCheckList?.indexOfFirst { it.checkId == checkItemId } ?: -1
            if (index != -1) {
                taskDetail?.taskCheckList?.get(index)?.reverseStatus()
                checkItemAdapter.notifyItemChanged(index)
            }
        }
    }

    /**
     * Copies the like count and like type from the result onto the matching comment and redraws
     * that row. likeType 1 and 0 each show a toast; any other value or a null result shows none.
     */
    override fun onCommentLikeChangeSuccess(commentId: String?, result: LikeCommentResult?) {
        commentId?.let {
            val index: Int = taskDetail?.taskCommentList?.indexOfFirst { it.commentId == commentId } ?: -1
            if (index != -1) {
                taskDetail?.taskCommentList?.get(index)?.apply {
                    likeTimes = result?.likeTimes
                    likeType = result?.likeType
                }.also {
                    commentAdapter.notifyItemChanged(index)
                    if (it?.likeType == 1) {
                        ToastUtils.showToast("点赞成功")
                    } else if (it?.likeType == 0) {
                        ToastUtils.showToast("点赞已取消")
                    }
                }
            }
        }
    }

    /**
     * A new comment is not inserted locally; the full reload brings it in with its server data.
     */
    override fun onCommentSendSuccess() {
        presenter.loadTaskDetail(taskId, projectId)
    }

    /**
     * Clearing nulls all four time fields, so updateTaskStartEndTime shows blank text and the
     * arrow icon.
     */
    override fun onTaskTimeClear() {
        taskDetail?.startDate = null
        taskDetail?.startTime = null
        taskDetail?.endDate = null
        taskDetail?.endTime = null
        updateTaskStartEndTime()
    }

    /**
     * The result is set before super.onBackPressed finishes the activity, so the caller receives
     * the edited taskDetail. An EventBus event tagged "refreshTask" is also posted. When this
     * activity was the root of its task, the home page is started afterwards.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_OK, Intent().putExtra(TASK_DETAIL, taskDetail))
        EventBus.getDefault().post("1", "refreshTask")
        super.onBackPressed()
        if (isTaskRoot) {
            startHomePage(true)
        }
    }

    /**
     * Returns RESULT_DELETE with the last known task, so the caller can remove it from its own
     * list.
     */
    override fun onTaskDeleteSuccess() {
        setResult(RESULT_DELETE, Intent().putExtra(TASK_DETAIL, taskDetail))
        finish()
    }

    /**
     * The fragment updates its own list first, then the same file is removed from taskDetail's
     * attachment list.
     */
    override fun onFileDeleteSuccess(file: OptionFile) {
        supportFragmentManager.findFragmentByTag(FileUploadFragment::class.java.simpleName)?.let {
            if (it is FileUploadFragment) {
                it.deleteFileSuccess(file)
                taskDetail?.taskAttachmentList?.remove(file)
            }
        }
    }

    /**
     * Opens the preview URL in WebViewActivity, titled with the file name.
     */
    override fun onPreviewUrlLoaded(url: String, fileName: String) {
        startActivityWithTransition(WebViewActivity.open(this, url, fileName))
    }

    /**
     * Removes the comment at the same index from taskDetail and from the adapter, keeping both in
     * step. An unknown id changes neither, but visibility is still rechecked.
     */
    override fun onCommentDeleteSuccess(commentId: String?) {
        val index: Int = taskDetail?.taskCommentList?.indexOfFirst { it.commentId == commentId } ?: -1
        if (index != -1) {
            taskDetail?.taskCommentList?.removeAt(index)
            commentAdapter.removeAt(index)
        }
        handleCommentVisible()
    }

    /**
     * Linking files triggers a full reload, so the attachment list comes from the server.
     */
    override fun onFileLinkSuccess(uploadedFile: ArrayList<OptionFile>) {
        presenter.loadTaskDetail(taskId, projectId)
    }

    /**
     * Finds the row by id in the adapter's own items, then removes it and notifies the
     * RecyclerView of that position.
     */
    override fun onCheckItemDelete(checkItemId: String?) {
        val index: Int = checkItemAdapter.indexOfFirst { it.checkId == checkItemId }
        checkItemAdapter.removeAt(index)
        checkItemAdapter.notifyItemRemoved(index)
    }

    /**
     * The dialog is prefilled from taskDetail. Null picker values are sent as "", and the outcome
     * reaches onTaskTimeChangeSuccess.
     */
    private fun showSelectTaskTimeDialog() {
        SelectTaskStartEndTimeDialog.newInstance(taskDetail?.startDate,
                taskDetail?.startTime,
                taskDetail?.endDate,
                taskDetail?.endTime)
                .apply {
                    setResultListener { data ->
                        val startTime: String? = data.getString("start_time")
                        val startDate: String? = data.getString("start_date")
                        val endTime: String? = data.getString("end_time")
                        val endDate: String? = data.getString("end_date")
                        presenter.updateTaskTime(projectId, taskId, startDate ?: "",
                                startTime ?: "", endDate ?: "", endTime ?: "")
                    }
                }
                .show(supportFragmentManager, SelectTaskStartEndTimeDialog::class.java.simpleName)
    }

    /**
     * Prefilled from the view's current text rather than taskDetail; the saved value reaches
     * onTaskNameEditSuccess.
     */
    private fun showEditTaskNameDialog() {
        val msg: String? = findViewById<TextView>(R.id.tvTaskName).text?.toString()
        SimpleInputDialog.newInstance("编辑任务名称", "请输入任务名称", msg ?: "", 200)
                .apply {
                    setOnSaveListener {
                        presenter.editTaskName(projectId, taskId, it)
                    }
                }.show(supportFragmentManager, SimpleInputDialog::class.java.simpleName)
    }

    /**
     * Multi-choice member picker with the current executors preselected. Nothing opens when
     * projectId is null.
     */
    private fun showSelectExecutorMemberDialog() {
        if (!hasAccess(ProjectOperateAccess.EDIT_TASK_EXECUTOR.name)) {
            ToastUtils.showToast("你没有设置任务执行人的权限")
            return
        }
        val selectedMember: ArrayList<MemberBean> = ArrayList()
        if (taskDetail?.executorList != null) {
            taskDetail?.executorList?.forEach {
                selectedMember.add(MemberBean(it.userId ?: "", it.name, it.headImage))
            }
        }
        projectId?.let {
            SelectMemberDialog.newInstance(1, Params(
                    parentId = it,
                    title = "设置任务执行人",
                    type = 9,
                    singleChoice = false,
                    selectedMember = selectedMember,
                    showItemAll = true))
                    .apply {
                        // Each picked member becomes TaskUser(avatar, username, id). A null
                        // selection sends an empty list, which clears the executors.
                        setResultListener { data, _ ->
                            val users: ArrayList<TaskUser> = ArrayList()
                            data?.forEach {
                                users.add(TaskUser(it.avatar, it.username, it.id))
                            }
                            presenter.updateTaskExecutors(projectId, taskId, users)
                        }
                    }.show(supportFragmentManager, SelectMemberDialog::class.java.simpleName)
        }
    }

    /**
     * Popup items run from most to least urgent, the reverse of taskLevel. Choice 0 sends level 3,
     * choice 1 sends 2, and choice 2 sends 1. The current level is highlighted at the mirrored
     * index, so taskLevel 1 colours item 2. Any other level leaves all items uncoloured.
     */
    private fun showSelectPriorityDialog() {
        BottomActionPopupWindow(this)
                .apply {
                    setItems(arrayListOf("紧急", "重要", "普通"))
                    val mColor = ContextCompat.getColor(context, R.color.cooperate_color_fachan_blue)
                    when (taskDetail?.taskLevel) {
                        1 -> textColorsMap.add(Pair(2, mColor))
                        2 -> textColorsMap.add(Pair(1, mColor))
                        3 -> textColorsMap.add(Pair(0, mColor))
                    }
                    setItemCheckedListener {
                        presenter.updateTaskPriority(projectId, taskId, when (it) {
                            0 -> 3
                            1 -> 2
                            else -> 1
                        })
                    }
                }.show(window.decorView)
    }

    /**
     * Two actions: index 0 shares and index 1 deletes, with the delete entry drawn in the serious
     * colour. Deletion asks for confirmation and is skipped when projectId is null; success ends
     * in onTaskDeleteSuccess.
     */
    private fun showMoreTaskOperation() {
        BottomActionPopupWindow(this)
                .apply {
                    setItems(arrayListOf("分享任务", "删除任务"))
                    textColorsMap.add(Pair(1, ContextCompat.getColor(context, R.color.cooperate_color_serious)))
                    setTitle("")
                    setItemCheckedListener {
                        when (it) {
                            1 -> {
                                ConfirmDialog.newInstance(
                                        title = "确认删除任务吗？",
                                        rightBtnText = "删除",
                                        rightTextColor = Color.RED
                                ).apply {
                                    setListener {
                                        presenter.deleteTask(taskId, projectId ?: return@setListener)
                                    }
                                }.show(supportFragmentManager, ConfirmDialog::class.java.simpleName)
                            }
                            // Sharing stamps projectId onto taskDetail before opening the dialog,
                            // as onShareInfoLoad does. Nothing opens before the detail has loaded.
                            0 -> {
                                taskDetail?.projectId = projectId
                                taskDetail?.let {
                                    BottomShareDialog.newInstance(null, it.taskName ?: "", null, false, null, taskDetail)
                                            .show(supportFragmentManager, BottomShareDialog::class.java.simpleName)
                                }
                            }
                        }
                    }
                }.show(window.decorView)
    }

    /**
     * Prefilled from the description view's current text; the saved value reaches
     * onTaskDescChangeSuccess.
     */
    private fun showInputDescDialog() {
        val message: String = findViewById<TextView>(R.id.tvTaskDesc).text?.toString() ?: ""
        SimpleInputDialog.newInstance("编辑任务描述", "请输入任务描述", message, 2000)
                .apply {
                    setOnSaveListener {
                        presenter.editTaskDesc(projectId, taskId, it)
                    }
                }.show(supportFragmentManager, SimpleInputDialog::class.java.simpleName)
    }

    /**
     * Single-choice picker for the responsible person, with the current one preselected when set.
     * An empty or null selection sends null, which clears the responsible person.
     */
    private fun showSelectMemberDialog() {
        projectId ?: return
        val member: MemberBean? = taskDetail?.user?.let {
            MemberBean(it.userId ?: "", it.name, it.headImage, null,
                    MemberBean.makeRandomColorFlag())
        }
        SelectMemberDialog.newInstance(0, Params(
                parentId = projectId ?: return,
                title = "设置任务负责人",
                type = 9,
                singleChoice = true,
                selectedMember = if (member != null) arrayListOf(member) else ArrayList(),
                showItemAll = true))
                .apply {
                    setResultListener { data, _ ->
                        if (data != null && data.isNotEmpty()) {
                            val member = data[0]
                            presenter.updateChargePerson(projectId, taskId, TaskUser(member.avatar, member.username, member.id))
                        } else {
                            presenter.updateChargePerson(projectId, taskId, null)
                        }
                    }
                }.show(supportFragmentManager, SelectMemberDialog::class.java.simpleName)
    }

    /**
     * Rows for the task's comments. Each row shows the author, time, text with highlighted
     * mentions, likes and attachments, plus a delete button on the user's own comments.
     */
    inner class TaskCommentAdapter : AutoRefreshAdapter<CacheViewHolder, TaskComment>() {
        val activity get() = this@ProjectTaskDetailActivity

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
            val itemView: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_coop_task_detail_task_comment, parent, false)
            return CacheViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
            val comment: TaskComment = get(position)
            holder.containerView.findViewById<IconFontTextView>(R.id.iftCommentUserAvatar)
                    .loadAvatar(MemberBean(comment.commentUser?.userId ?: "", comment.commentUser?.name, comment.commentUser?.headImage))
            holder.containerView.findViewById<TextView>(R.id.commentUserName).apply {
                text = comment.commentUser?.name
            }
            holder.containerView.findViewById<TextView>(R.id.commentSendTime).apply {
                text = comment.commentSendTimeFormatted
            }
            holder.containerView.findViewById<TextView>(R.id.tvCommentContent).apply {
                text = comment.comment
                val highlightColor = ResourcesCompat.getColor(holder.itemView.context.resources,
                        R.color.cooperate_color_fachan_blue, holder.itemView.context.theme)
                // Colours each mention found in the text, working through atUser in list order.
                // For "@Li hi" with username "Li", start is 0 and end is 4, so the span is 0 to 4.
                // lastIndex becomes 3, so a repeated name matches its next occurrence. Users whose
                // mention is not found are skipped.
                comment.comment?.let { content ->
                    SpannableString(content).apply {
                        comment.atUser?.let { list ->
                            var lastIndex = 0
                            list.forEach { user ->
                                user.username?.let { username ->
                                    val start = indexOf("@$username", lastIndex)
                                    if (start != -1) {
                                        val end = start + username.length + 2
                                        // The span covers the mention plus the following character, bounded by the text length
                                        setSpan(ForegroundColorSpan(highlightColor), start, minOf(end, length), Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                                        lastIndex = end - 1
                                    }
                                }
                            }
                        }
                    }.apply {
                        // An empty comment sets "" instead of the empty spannable. A null comment
                        // leaves the plain text set above.
                        text = if (!isEmpty()) {
                            this
                        } else ""
                    }
                }
            }
            // The count is shown only when it is above zero. likeType 1 colours the text and icon
            // blue, and anything else gets the muted colour. Tapping sends a like request, and the
            // outcome reaches onCommentLikeChangeSuccess.
            holder.containerView.findViewById<DrawIconFontTextView>(R.id.iftLikeCount).apply {
                if (comment.likeTimes != null && comment.likeTimes!! > 0) {
                    text = comment.likeTimes.toString()
                } else {
                    text = ""
                }
                if (comment.likeType == 1) {
                    setTextColor(ResourcesCompat.getColor(resources, R.color.cooperate_color_fachan_blue, theme))
                    setColor(ResourcesCompat.getColor(resources, R.color.cooperate_color_fachan_blue, theme))
                } else {
                    setTextColor(ResourcesCompat.getColor(resources, R.color.cooperate_color_text_assist, theme))
                    setColor(ResourcesCompat.getColor(resources, R.color.cooperate_color_text_assist, theme))
                }
                singleClick {
                    presenter.likeComment(comment.commentId ?: "", projectId)
                }
            }
            // Attachment rows are rebuilt on every bind, so a recycled holder never keeps files
            // from another comment.
            holder.containerView.findViewById<LinearLayout>(R.id.llCommentFile).apply {
                removeAllViews()
            }
            comment.taskAttachmentList?.forEach { file ->
                LayoutInflater.from(holder.itemView.context)
                        .inflate(R.layout.item_coop_approval_file, holder.containerView.findViewById<LinearLayout>(R.id.llCommentFile), false)
                        .apply {
                            // The delete icon is hidden while keeping its space. The name is
                            // showName and fileExt joined by a dot, e.g. "report" and "pdf" give
                            // "report.pdf", and tapping a row requests its preview URL.
                            findViewById<IconFontTextView>(R.id.iftDelete).visibility = View.INVISIBLE
                            findViewById<ImageView>(R.id.ivFileIcon).setImageResource(FileIconUtils.getFileIcon(file))
                            findViewById<TextView>(R.id.tvFileName).text = "${file.showName}.${file.fileExt}"
                            findViewById<TextView>(R.id.tvStatus).apply {
                                visibility = View.VISIBLE
                                text = file.size
                            }
                            singleClick {
                                presenter.getFilePreviewUrl(file.showName ?: "", file.fileId)
                            }
                        }.also {
                            holder.containerView.findViewById<LinearLayout>(R.id.llCommentFile).addView(it)
                        }
            }
            holder.containerView.findViewById<LinearLayout>(R.id.llCommentFile).apply {
                visibility = if (comment.taskAttachmentList.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
            // The delete button only shows on comments written by the signed-in user. Both
            // branches set visibility because holders are recycled. Confirming deletion leads to
            // onCommentDeleteSuccess.
            if (comment.commentUser?.userId == SessionProvider.get().userId)
                holder.containerView.findViewById<IconFontTextView>(R.id.iftDeleteComment).apply {
                    visibility = View.VISIBLE
                    singleClick {
                        ConfirmDialog.newInstance(title = "确认删除评论吗？", rightBtnText = "删除", rightTextColor = Color.RED)
                                .apply {
                                    setListener {
                                        presenter.deleteComment(comment.commentId ?: "", projectId ?: "")
                                    }
                                }.show(supportFragmentManager, ConfirmDialog::class.java.simpleName)
                    }
                }
            else
                holder.containerView.findViewById<IconFontTextView>(R.id.iftDeleteComment).apply {
                    visibility = View.GONE
                }
        }
    }

    internal fun hasAccess(access: String): Boolean {
        return true
    }
}
