/*
 * Feeds a grouped RecyclerView for one task's detail screen. Group 0 is the task header (project,
 * name, done box, description), its check items, and a footer with executors, end time, total
 * time, phone notice and followers. Group 1 is the attachments, with a header row and a footer
 * holding the auto-notify switch and the comment/record tabs. Group 2 exists only when from is not
 * 1 and lists comments or records according to selectedTab. Listeners are wired once per holder in
 * onViewHolderCreated, bind methods refill views from taskDetailBean, and user actions, including
 * choices made in the popups and date/time dialogs opened by the public show methods, end at
 * presenter, which must be set before any holder is created.
 */
package com.sysator.cicada.task

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.kyleduo.switchbutton.SwitchButton
import com.sysator.cicada.R
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.base.adapter.group.GroupedRecyclerViewAdapter
import com.sysator.cicada.base.permission.Permissions
import com.sysator.cicada.bean.ChildTaskBean
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.bean.TabEntity
import com.sysator.cicada.bean.TaskCommentBean
import com.sysator.cicada.bean.TaskDetailBean
import com.sysator.cicada.bean.TaskPermission
import com.sysator.cicada.lawcase.ProjectDetailActivity
import com.sysator.cicada.singleClick
import com.sysator.cicada.time.list.task.TaskTimeListActivity
import com.sysator.cicada.utils.TimeTransformationUtils
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.utils.glide.loadAvatar
import com.sysator.cicada.utils.glide.loadFileIcon
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow
import com.sysator.cicada.view.popupwindow.SingleChoicePopupWindow
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

/**
 * from changes the layout: 1 drops group 2, the group 1 header, the done box, the tabs and the
 * total-time row, and 3 shows the project-name row; projectId also keys every Permissions lookup.
 */
class TaskDetailAdapter(context: Context, val projectId: String, private val stageId: String, val taskId: String, val from: Int) : GroupedRecyclerViewAdapter(context) {

    /**
     * Mirrored into the name field's activated state in bindFirstHeaderView; setting it asks for
     * header 0 to be redrawn.
     */
    var isEmptyName: Boolean = false
        set(value) {
            changeHeader(0)
            field = value
        }

    /**
     * lateinit, so any listener or the selectedTab setter that runs before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var presenter: TaskDetailContract.Presenter

    /**
     * Filled in onAttachedToRecyclerView; reading it before the adapter is attached throws.
     */
    lateinit var recyclerView: RecyclerView

    /**
     * 0 means comments and 1 means records, matching the tab order set in the group 1 footer; the
     * setter redraws group 2's children and tells the presenter about the switch.
     */
    var selectedTab = 0
        set(value) {
            changeChildren(2)
            presenter.onTabSelected(value)
            field = value
        }

    /**
     * Stays null until assigned; while null, both done boxes are drawn greyed with the prohibit
     * icon, and a tap on the task box only shows the no-permission toast.
     */
    var taskPermission: TaskPermission? = null

    /**
     * Replacing the model redraws every group and then hands its comments to commentHelper, which
     * supplies group 2's rows on the comment tab.
     */
    var taskDetailBean: TaskDetailBean = TaskDetailBean()
        set(value) {
            field = value
            notifyDataSetChanged()
            commentHelper.setCommentBeen(value.comments)
        }

    /**
     * Built on first use; it answers count, view type and binding for comment rows.
     */
    internal val commentHelper by lazy { CommentHelper() }

    /**
     * With from == 1 only groups 0 and 1 exist, so group 2 code is never reached.
     */
    override fun getGroupCount(): Int {
        return if (from == 1)
            2
        else
            3
    }

    /**
     * Group 1 has a header only when from isn't 1; group 2 never has one.
     */
    override fun hasHeader(groupPosition: Int): Boolean {
        return groupPosition == 0 || (groupPosition == 1 && from != 1)
    }

    override fun hasFooter(groupPosition: Int): Boolean {
        return groupPosition == 0 || groupPosition == 1
    }

    /**
     * Group 2's size follows the tab: for example, with selectedTab 1 and 4 records it reports 4
     * rows, while tab 0 defers to commentHelper.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        return when (groupPosition) {
            0 -> taskDetailBean.checkInfo.size//检查项
            1 -> taskDetailBean.options.size//附件
            2 -> if (selectedTab == 0) commentHelper.getChildrenCount() else taskDetailBean.records.size//评论或记录的条数
            else -> -1
        }
    }

    /**
     * On the comment tab the type comes from commentHelper; getChildLayout and onViewHolderCreated
     * handle its values 9 and 10.
     */
    override fun getChildViewType(groupPosition: Int, childPosition: Int): Int {
        return when (groupPosition) {
            0 -> TYPE_ITEM_ONE//检查项viewType
            1 -> TYPE_ITEM_TWO//附件ViewType
            2 -> if (selectedTab == 1) TYPE_ITEM_THREE else commentHelper.getChildViewType(childPosition) //评论或记录viewType
            else -> -1
        }
    }

    /**
     * Only groups 0 and 1 ever ask for a header type, because hasHeader is false for group 2.
     */
    override fun getHeaderViewType(groupPosition: Int): Int {
        return when (groupPosition) {
            0 -> TYPE_HEADER_ONE
            1 -> TYPE_HEADER_TWO
            else -> -1
        }
    }

    override fun getHeaderLayout(viewType: Int): Int {
        return when (viewType) {
            TYPE_HEADER_ONE -> R.layout.header_one_task_detail
            TYPE_HEADER_TWO -> R.layout.header_two_task_detail
            else -> -1
        }
    }

    override fun getFooterViewType(groupPosition: Int): Int {
        return when (groupPosition) {
            0 -> TYPE_FOOTER_ONE
            1 -> TYPE_FOOTER_TWO
            else -> -1
        }
    }

    override fun getFooterLayout(viewType: Int): Int {
        return when (viewType) {
            TYPE_FOOTER_ONE -> R.layout.footer_one_task_detail
            TYPE_FOOTER_TWO -> R.layout.footer_two_task_detail
            else -> -1
        }
    }

    /**
     * Type 9 shares the record layout, while type 10 gets its own layout; any other type yields
     * -1.
     */
    override fun getChildLayout(viewType: Int): Int {
        return when (viewType) {
            TYPE_ITEM_ONE -> R.layout.item_child_task_task_detail//检查项
            TYPE_ITEM_TWO -> R.layout.item_option_task_detail//附件
            TYPE_ITEM_THREE, 9 -> R.layout.item_comment_task_detail//记录或评论
            10 -> R.layout.item_comment_option_task_detail//评论
            else -> -1
        }
    }

    /**
     * Keeps the list so it can be read later through the recyclerView property.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    /**
     * Runs once per new holder, so permission-based visibility set here holds for that holder's
     * whole life and is not rechecked on rebinding; handlers are given the holder and adapter so
     * they can read the current data when clicked.
     */
    override fun onViewHolderCreated(holder: CacheViewHolder, viewType: Int) {
        when (viewType) {
            TYPE_HEADER_ONE -> {//第一组头部
                //工程名称
                val layoutProjectName = holder.containerView.findViewById<ConstraintLayout>(R.id.layoutProjectName)
                // The project row is shown and clickable only when from == 3.
                layoutProjectName.visibility = if (from == 3) View.VISIBLE else View.GONE
                if (from == 3) {
                    singleClick(layoutProjectName) {
                        // Opening the project needs write permission on "PRO_TASK"; without it a
                        // toast appears only if Permissions.shouldToast allows, otherwise the tap
                        // is silent.
                        if (!Permissions.hasWritePermission(projectId, "PRO_TASK")) {
                            if (Permissions.shouldToast(projectId))
                                ToastUtils.showToast("你没有操作权限")
                            return@singleClick
                        }
                        // The as? cast gives null when the context isn't a BaseActivity, and then
                        // the tap does nothing.
                        val activity = mContext as? BaseActivity
                        activity?.startActivityWithTransition(ProjectDetailActivity.open(mContext, projectId, ""))
                    }
                }

                //任务名称
                val editTaskNameValue = holder.containerView.findViewById<EditText>(R.id.editTaskNameValue)
                if (from == 1) {
                    // With from == 1 the done box beside the name is hidden (below), and the field
                    // gets a 14dp start padding while keeping its other paddings.
                    editTaskNameValue.setPadding(WindowUtils.dip2Px(14F), editTaskNameValue.paddingTop, editTaskNameValue.paddingEnd, editTaskNameValue.paddingBottom)
                }
                editTaskNameValue.paint?.isFakeBoldText = true
                editTaskNameValue.addTextChangedListener(ClearActivatedWatcher(editTaskNameValue))
                singleClick(editTaskNameValue, EditTextClickAction(editTaskNameValue, this))
                // Losing focus sends the name to the presenter with every character up to ' '
                // trimmed from both ends; gaining focus moves the cursor to the end.
                editTaskNameValue.setOnFocusChangeListener { v, hasFocus ->
                    if (!hasFocus) {
                        presenter.onTaskNameUpdate((v as EditText).text.toString().trim { it <= ' ' })
                    } else {
                        (v as EditText).setSelection(v.text.length)
                    }
                }

                //任务完成checkBox
                val iftCheckBox = holder.containerView.findViewById<IconFontTextView>(R.id.iftCheckBox)
                iftCheckBox.visibility = if (from != 1) View.VISIBLE else View.GONE
                if (iftCheckBox.visibility == View.VISIBLE) {
                    singleClick(iftCheckBox) {
                        // The Elvis operator binds tighter than &&, so a null taskPermission
                        // counts as no right; the new state is the opposite of the current one,
                        // where status 1 means done.
                        if (Permissions.shouldToast(projectId) && taskPermission?.COMPLETE_ACTIVATE_TASK ?: false) {
                            presenter.onDoneCheckChanged(taskDetailBean.status != 1)
                        } else if (Permissions.shouldToast(projectId)) {
                            ToastUtils.showToast("你没有操作权限")
                        }
                    }
                }

                //描述
                val txtDescriptionValue = holder.containerView.findViewById<TextView>(R.id.txtDescriptionValue)
                // A pre-draw listener is added once per holder; it gets the holder, so it can
                // reach the description row's other views.
                txtDescriptionValue.viewTreeObserver.addOnPreDrawListener(OpenCloseVisibilityPreDrawListener(txtDescriptionValue, holder))
                singleClick(txtDescriptionValue) {
                    // The needed right depends on the current text: adding when the description is
                    // empty, editing otherwise.
                    if (!Permissions.hasWritePermission(projectId, if (taskDetailBean.description.isEmpty()) "ADD_TASK_DESCRIPTION" else "EDIT_TASK_DESCRIPTION")) {
                        if (Permissions.shouldToast(projectId))
                            ToastUtils.showToast(it.context.getString(R.string.no_permission))
                        return@singleClick
                    }

                    val activity = mContext as? BaseActivity
                    // The current description goes to the editor, and request code 2 marks the
                    // result when it comes back.
                    activity?.startActivityWithTransition(TaskDescriptionActivity.open(mContext, taskDetailBean.description), 2)
                }

                //open or close
                val iftOpenOrClose = holder.containerView.findViewById<IconFontTextView>(R.id.iftOpenOrClose)
                singleClick(iftOpenOrClose, ToggleDescriptionClickAction(iftOpenOrClose, holder, this))

            }
            TYPE_HEADER_TWO -> {//第二组头部
                // The whole attachment header row is the tap target.
                singleClick(holder.itemView, AttachmentMenuClickAction(this))
            }
            TYPE_FOOTER_ONE -> {//第一组尾部
                // The add-check-item field is shown and wired only with "ADD_CHECKLIST"; without
                // it the field is hidden.
                if (Permissions.hasWritePermission(projectId, "ADD_CHECKLIST")) {
                    //添加检查项
                    val editAddChildTaskShow = holder.containerView.findViewById<EditText>(R.id.editAddChildTask)
                    editAddChildTaskShow.visibility = View.VISIBLE
                    val editAddChildTask = holder.containerView.findViewById<EditText>(R.id.editAddChildTask)
                    singleClick(editAddChildTask, OpenInputMethodClick)
                    editAddChildTask.onFocusChangeListener = ChildTaskFocusListener(editAddChildTask, this)
                } else {
                    val editAddChildTaskShow = holder.containerView.findViewById<EditText>(R.id.editAddChildTask)
                    editAddChildTaskShow.visibility = View.GONE
                }

                //指派给他人
                val layoutDispatch = holder.containerView.findViewById<LinearLayout>(R.id.layoutDispatch)
                // Only the arrow icon reflects the right; the executor row is wired to its click
                // handler in both cases.
                if (Permissions.hasWritePermission(projectId, "SET_EXECUTOR"))
                    holder.containerView.findViewById<IconFontTextView>(R.id.layoutDispatch_icon).visibility = View.VISIBLE
                else
                    holder.containerView.findViewById<IconFontTextView>(R.id.layoutDispatch_icon).visibility = View.GONE
                singleClick(layoutDispatch, ExecutorClickAction(holder, this))

                //结束时间
                val layoutEndTime = holder.containerView.findViewById<LinearLayout>(R.id.layoutEndTime)
                if (Permissions.hasWritePermission(projectId, "SET_DATETIME"))
                    holder.containerView.findViewById<IconFontTextView>(R.id.txtEndTimeValue_icon).visibility = View.VISIBLE
                else
                    holder.containerView.findViewById<IconFontTextView>(R.id.txtEndTimeValue_icon).visibility = View.GONE
                // As with the executor row, the end-time row gets its handler whether or not
                // "SET_DATETIME" is held.
                singleClick(layoutEndTime, ProjectDatetimeClickHandler(holder, this))

                //总计
                val layoutTotalTime = holder.containerView.findViewById<LinearLayout>(R.id.layoutTotalTime)
                singleClick(layoutTotalTime) {
                    val activity = mContext as Activity
                    // The time list opens with the task name and request code 8.
                    activity.startActivityForResult(TaskTimeListActivity.newIntent(mContext, projectId, stageId, taskId, taskDetailBean.name), 8)
                }

                //手机通知
                val layoutTelNotify = holder.containerView.findViewById<LinearLayout>(R.id.layoutTelNotify)
                // The phone-notice switch gets its listener only with "SET_DATETIME";
                // bindTelephoneNotify also hides the row without that right.
                if (Permissions.hasWritePermission(projectId, "SET_DATETIME"))
                    holder.containerView.findViewById<SwitchButton>(R.id.switchTelephoneNotify).setOnClickListener(TelephoneNotifyClickListener(holder, this))

                //关注
                val layoutFocus = holder.containerView.findViewById<LinearLayout>(R.id.layoutFocus)
                // Only the follower row's icon depends on "ADD_FOLLOWS"; its click handler is
                // attached either way.
                if (Permissions.hasWritePermission(projectId, "ADD_FOLLOWS"))
                    holder.containerView.findViewById<IconFontTextView>(R.id.layoutFocus_icon).visibility = View.VISIBLE
                else
                    holder.containerView.findViewById<IconFontTextView>(R.id.layoutFocus_icon).visibility = View.GONE

                singleClick(layoutFocus, FollowAddClickHandler(holder, this))
            }
            TYPE_FOOTER_TWO -> {//第二组尾部
                //自动通知
                if (Permissions.hasWritePermission(projectId, "SYNC_INFO_CUSTOMER"))
                    holder.containerView.findViewById<LinearLayout>(R.id.layoutAutoNotify).visibility = View.VISIBLE
                else
                    holder.containerView.findViewById<LinearLayout>(R.id.layoutAutoNotify).visibility = View.GONE

                val switchAutoNotify = holder.containerView.findViewById<SwitchButton>(R.id.switchAutoNotify)
                // The request asks for the opposite of the stored isNotify (1 is on); the switch
                // is reset from the model on the next bind of this footer.
                switchAutoNotify.setOnClickListener { presenter.onAutoNotify(taskDetailBean.isNotify != 1) }

                //Tab切换
                val tabLayout = holder.containerView.findViewById<CommonTabLayout>(R.id.tabLayout)
                tabLayout.visibility = if (from != 1) View.VISIBLE else View.GONE
                // Tab order sets the meaning of selectedTab: index 0 is comments and index 1 is
                // records.
                tabLayout.setTabData(arrayListOf<CustomTabEntity>(TabEntity("评论"), TabEntity("记录")))
                tabLayout.setOnTabSelectListener(object : OnTabSelectListener {
                    override fun onTabSelect(position: Int) {
                        // Assigning goes through the selectedTab setter, which redraws group 2 and
                        // informs the presenter.
                        selectedTab = position
                    }

                    override fun onTabReselect(position: Int) {
                    }
                })
            }
            TYPE_ITEM_ONE -> {//第一组Items
                // The check-item box uses a plain click listener, whereas the text field goes
                // through singleClick.
                holder.containerView.findViewById<IconFontTextView>(R.id.iftCheckBoxChild).setOnClickListener(ChildTaskStatusClickListener(holder, this))
                val editChildTask = holder.containerView.findViewById<EditText>(R.id.editChildTask)
                singleClick(editChildTask, ChildTaskEditClickHandler(editChildTask, holder, this))
                editChildTask.setOnFocusChangeListener(ChildTaskTitleFocusListener(holder, this))
            }
            TYPE_ITEM_TWO -> {//第二组Items
                singleClick(holder.itemView, FileUnlinkClickHandler(holder, this))
            }
            // Comment rows of type 9 react to a tap with the delete handler and to a long press
            // with the copy handler.
            9 -> {
                singleClick(holder.itemView, DeleteCommentClickAction(holder, this))
                holder.itemView.setOnLongClickListener(CopyCommentLongClickListener(holder, this))
            }
            // Type 10 rows get a tap handler built with the holder.
            10 -> {
                singleClick(holder.itemView, FileItemClickHandler(holder, this))
            }
        }
    }

    /**
     * Group 1's header shows fixed content, so only group 0 needs binding.
     */
    override fun onBindHeaderViewHolder(holder: CacheViewHolder, groupPosition: Int) {
        when (groupPosition) {
            0 -> {
                bindFirstHeaderView(holder)
            }
            1 -> {
            }
        }

    }

    override fun onBindFooterViewHolder(holder: CacheViewHolder, groupPosition: Int) {
        when (groupPosition) {
            0 -> {
                bindFirstFooterView(holder)
            }
            1 -> {
                bindSecondFooterView(holder)
            }
        }
    }

    override fun onBindChildViewHolder(holder: CacheViewHolder, groupPosition: Int, childPosition: Int) {
        when (groupPosition) {
            0 -> {
                bindFirstItemView(holder, childPosition, taskDetailBean.checkInfo)
            }
            1 -> {
                bindSecondItemView(holder, childPosition, taskDetailBean.options)
            }
            // Must follow the same selectedTab test as getChildrenCount and getChildViewType, or
            // positions and view types fall out of step.
            2 -> {
                if (selectedTab == 0) {
                    //评论
                    commentHelper.bindItemView(holder, childPosition)
                } else {
                    //记录
                    bindThirdItemView(holder, childPosition, taskDetailBean.records)
                }
            }
        }
    }

    //绑定头部
    private fun bindFirstHeaderView(holder: CacheViewHolder) {
        // These texts are set only when from isn't 1; an empty projectName falls back to
        // projectNumber.
        if (from != 1) {
            holder.containerView.findViewById<TextView>(R.id.txtProjectName).text = if (taskDetailBean.projectName.isEmpty()) taskDetailBean.projectNumber else taskDetailBean.projectName
            holder.containerView.findViewById<TextView>(R.id.txtStageName).text = taskDetailBean.stageName
        }
        // Status 1 means the task is done; it drives both the name colour and the box state.
        val isDone = taskDetailBean.status == 1
        //任务名称
        val editTaskNameValue = holder.containerView.findViewById<EditText>(R.id.editTaskNameValue)
        // The name can be edited when from == 1 or when "RENAME_TASK" is held.
        editTaskNameValue.isEnabled = from == 1 || Permissions.hasWritePermission(projectId, "RENAME_TASK")
        editTaskNameValue.setText(taskDetailBean.name)
        editTaskNameValue.isActivated = isEmptyName
        editTaskNameValue.setTextColor(if (isDone) ContextCompat.getColor(mContext, R.color.colorMiddleGray)
        else ContextCompat.getColor(mContext, R.color.colorDarkGray))

        //任务状态
        val iftCheckBox = holder.containerView.findViewById<IconFontTextView>(R.id.iftCheckBox)
        iftCheckBox.isActivated = isDone
        // Three looks: permission known and granted gives an accent checked box or a grey
        // unchecked one, and every other case is grey, showing the prohibit icon unless the task
        // is already done.
        if (Permissions.shouldToast(projectId) && taskPermission != null) {
            if (taskPermission?.COMPLETE_ACTIVATE_TASK ?: false) {
                iftCheckBox.setTextColor(ContextCompat.getColor(mContext, if (iftCheckBox.isActivated) R.color.colorAccent else R.color.colorLightGray))
                iftCheckBox.replaceIcon(0, mContext.getString(if (iftCheckBox.isActivated) R.string.icon_checked else R.string.icon_unchecked))
            } else {
                iftCheckBox.setTextColor(ContextCompat.getColor(mContext, R.color.colorLightGray))
                iftCheckBox.replaceIcon(0, mContext.getString(if (iftCheckBox.isActivated) R.string.icon_checked else R.string.icon_prohibit))
            }
        } else {
            iftCheckBox.setTextColor(ContextCompat.getColor(mContext, R.color.colorLightGray))
            iftCheckBox.replaceIcon(0, mContext.getString(if (iftCheckBox.isActivated) R.string.icon_checked else R.string.icon_prohibit))
        }

        //描述
        if (taskDetailBean.description.isEmpty()) {
            // An empty description shows a fixed placeholder text instead.
            holder.containerView.findViewById<TextView>(R.id.txtDescriptionValue).text = "添加描述"
        } else {
            holder.containerView.findViewById<TextView>(R.id.txtDescriptionValue).text = taskDetailBean.description
        }

        //open or close状态恢复
        val layoutDescription = holder.containerView.findViewById<IconFontTextView>(R.id.iftOpenOrClose)
        // Posted so it runs after the current layout pass, when the description's measured state
        // is available for restoring open/close.
        layoutDescription.post(BindFirstHeaderRunnable(layoutDescription, holder, this))
    }

    //绑定尾部
    private fun bindFirstFooterView(holder: CacheViewHolder) {
        bindDisPatchUsers(holder, taskDetailBean.assigned)
        bindExpirationTime(holder, taskDetailBean.endTime)
        // The phone-notice row appears only when endTime is non-empty: an endTime of "" hides it
        // even for users with "SET_DATETIME".
        bindTelephoneNotify(holder, taskDetailBean.telNotify == 1, !TextUtils.isEmpty(taskDetailBean.endTime))
        // taskTime is turned into a string before conversion to hours and minutes.
        bindTaskTime(holder, taskDetailBean.taskTime.toString())
        bindFallowUsers(holder, taskDetailBean.focus)
    }

    private fun bindSecondFooterView(holder: CacheViewHolder) {
        //自动通知
        holder.containerView.findViewById<SwitchButton>(R.id.switchAutoNotify).isChecked = taskDetailBean.isNotify == 1
    }

    /**
     * Reads the item at childPosition directly, so the list must hold at least as many items as
     * getChildrenCount reported.
     */
    private fun bindFirstItemView(holder: CacheViewHolder, childPosition: Int, childTaskBeen: ArrayList<ChildTaskBean>) {
        val childTaskBean = childTaskBeen[childPosition]
        //完成状态
        val cbChild = holder.containerView.findViewById<IconFontTextView>(R.id.iftCheckBoxChild)
        // completeStage 1 marks a done check item; with from == 1 the box is disabled.
        val isDone = childTaskBean.completeStage == 1
        cbChild.isEnabled = from != 1
        cbChild.isActivated = isDone
        // Same three-way look as the task box, keyed on COMPLETE_ACTIVATE_CHECK instead.
        if (taskPermission != null && Permissions.shouldToast(projectId)) {
            if (taskPermission?.COMPLETE_ACTIVATE_CHECK ?: false) {
                cbChild.setTextColor(ContextCompat.getColor(mContext, if (cbChild.isActivated) R.color.colorAccent else R.color.colorLightGray))
                cbChild.replaceIcon(0, mContext.getString(if (cbChild.isActivated) R.string.icon_checked else R.string.icon_unchecked))
            } else {
                cbChild.setTextColor(ContextCompat.getColor(mContext, R.color.colorLightGray))
                cbChild.replaceIcon(0, mContext.getString(if (cbChild.isActivated) R.string.icon_checked else R.string.icon_prohibit))
            }
        } else {
            cbChild.setTextColor(ContextCompat.getColor(mContext, R.color.colorLightGray))
            cbChild.replaceIcon(0, mContext.getString(if (cbChild.isActivated) R.string.icon_checked else R.string.icon_prohibit))
        }

        //检查项
        val editChildTask = holder.containerView.findViewById<EditText>(R.id.editChildTask)
        editChildTask.setText(childTaskBean.content)
        // The activated state lets the layout style done items differently.
        editChildTask.isActivated = isDone
    }

    //绑定第二组item
    private fun bindSecondItemView(holder: CacheViewHolder, childPosition: Int, optionBeen: ArrayList<FileBean>) {
        val optionBean = optionBeen[childPosition]
        //附件名字
        val txtOptionName = holder.containerView.findViewById<TextView>(R.id.txtOptionName)
        txtOptionName.text = optionBean.name
        //附件图标
        val txtOption = holder.containerView.findViewById<ImageView>(R.id.iftTaskOption)
        // The icon comes from the whole FileBean, so its choice depends on that bean's fields.
        loadFileIcon(txtOption, optionBean)
    }

    private fun bindThirdItemView(holder: CacheViewHolder, childPosition: Int, taskCommentBeen: ArrayList<TaskCommentBean>) {
        val taskCommentBean = taskCommentBeen[childPosition]
        val txtName = holder.containerView.findViewById<TextView>(R.id.txtName)
        // Shows the user name, two spaces, then the time with every '-' replaced by '.', so
        // "yyyy-MM-dd HH:mm" becomes "yyyy.MM.dd HH:mm".
        txtName.text = "${taskCommentBean.username}  ${taskCommentBean.createTime.replace("-", ".")}"
        val txtContent = holder.containerView.findViewById<TextView>(R.id.txtContent)
        txtContent.text = taskCommentBean.content
        val iftCommentAvatar = holder.containerView.findViewById<IconFontTextView>(R.id.iftCommentAvatar)
        iftCommentAvatar.loadAvatar(taskCommentBean.toMember())
    }

    //绑定指派用户，最多显示前两个，多于两个时显示更多标记
    private fun bindDisPatchUsers(holder: CacheViewHolder, dispatchUserBeen: ArrayList<MemberBean>?) {
        if (dispatchUserBeen == null || dispatchUserBeen.isEmpty()) {
            holder.containerView.findViewById<IconFontTextView>(R.id.iftDispatchLeft).visibility = View.GONE
            holder.containerView.findViewById<TextView>(R.id.txtDispatchLeft).visibility = View.GONE
            holder.containerView.findViewById<IconFontTextView>(R.id.iftDispatchRight).visibility = View.GONE
            holder.containerView.findViewById<TextView>(R.id.txtDispatchRight).visibility = View.GONE
            holder.containerView.findViewById<TextView>(R.id.txtDispatchMore).visibility = View.GONE
        } else if (dispatchUserBeen.size == 1) {
            holder.containerView.findViewById<IconFontTextView>(R.id.iftDispatchLeft).visibility = View.GONE
            holder.containerView.findViewById<TextView>(R.id.txtDispatchLeft).visibility = View.GONE
            holder.containerView.findViewById<IconFontTextView>(R.id.iftDispatchRight).visibility = View.VISIBLE
            holder.containerView.findViewById<TextView>(R.id.txtDispatchRight).visibility = View.VISIBLE
            val dispatchUserBean = dispatchUserBeen[0]
            holder.containerView.findViewById<IconFontTextView>(R.id.iftDispatchRight).loadAvatar(dispatchUserBean)
            holder.containerView.findViewById<TextView>(R.id.txtDispatchRight).text = dispatchUserBean.username
            holder.containerView.findViewById<TextView>(R.id.txtDispatchMore).visibility = View.GONE
        } else {
            holder.containerView.findViewById<IconFontTextView>(R.id.iftDispatchLeft).visibility = View.VISIBLE
            holder.containerView.findViewById<TextView>(R.id.txtDispatchLeft).visibility = View.VISIBLE
            holder.containerView.findViewById<IconFontTextView>(R.id.iftDispatchRight).visibility = View.VISIBLE
            holder.containerView.findViewById<TextView>(R.id.txtDispatchRight).visibility = View.VISIBLE

            val dispatchUserLeft = dispatchUserBeen[0]
            holder.containerView.findViewById<IconFontTextView>(R.id.iftDispatchLeft).loadAvatar(dispatchUserLeft)
            holder.containerView.findViewById<TextView>(R.id.txtDispatchLeft).text = dispatchUserLeft.username

            val dispatchUserRight = dispatchUserBeen[1]
            holder.containerView.findViewById<IconFontTextView>(R.id.iftDispatchRight).loadAvatar(dispatchUserRight)
            holder.containerView.findViewById<TextView>(R.id.txtDispatchRight).text = dispatchUserRight.username

            holder.containerView.findViewById<TextView>(R.id.txtDispatchMore).visibility = if (dispatchUserBeen.size > 2) View.VISIBLE else View.GONE
        }
    }

    //绑定结束时间
    private fun bindExpirationTime(holder: CacheViewHolder, expirationTime: String?) {
        // A null end time is passed straight to setText, which shows an empty field.
        holder.containerView.findViewById<TextView>(R.id.txtEndTimeValue).text = expirationTime
    }

    private fun bindTelephoneNotify(holder: CacheViewHolder, check: Boolean, visibility: Boolean) {
        holder.containerView.findViewById<SwitchButton>(R.id.switchTelephoneNotify).isChecked = check
        if (visibility && Permissions.hasWritePermission(projectId, "SET_DATETIME")) {
            holder.containerView.findViewById<LinearLayout>(R.id.layoutTelNotify).visibility = View.VISIBLE
        } else {
            holder.containerView.findViewById<LinearLayout>(R.id.layoutTelNotify).visibility = View.GONE
        }
    }

    private fun bindTaskTime(holder: CacheViewHolder, taskTime: String?) {
        holder.containerView.findViewById<LinearLayout>(R.id.layoutTotalTime).visibility = if (from == 1) View.GONE else View.VISIBLE
        // Hidden when from == 1; the value is converted by TimeTransformationUtils.secondToHM.
        holder.containerView.findViewById<TextView>(R.id.txtTotalTimeValue).text = TimeTransformationUtils.secondToHM(taskTime ?: "0")
    }

    //绑定关注,绑定方法同指派用户绑定
    private fun bindFallowUsers(holder: CacheViewHolder, fallowUserBeen: ArrayList<MemberBean>?) {
        if (fallowUserBeen == null || fallowUserBeen.isEmpty()) {
            holder.containerView.findViewById<IconFontTextView>(R.id.iftFocusLeft).visibility = View.GONE
            holder.containerView.findViewById<TextView>(R.id.txtFocusLeft).visibility = View.GONE
            holder.containerView.findViewById<IconFontTextView>(R.id.iftFocusRight).visibility = View.GONE
            holder.containerView.findViewById<TextView>(R.id.txtFocusRight).visibility = View.GONE
            holder.containerView.findViewById<TextView>(R.id.txtFocusMore).visibility = View.GONE
        } else if (fallowUserBeen.size == 1) {
            holder.containerView.findViewById<IconFontTextView>(R.id.iftFocusLeft).visibility = View.GONE
            holder.containerView.findViewById<TextView>(R.id.txtFocusLeft).visibility = View.GONE
            holder.containerView.findViewById<IconFontTextView>(R.id.iftFocusRight).visibility = View.VISIBLE
            holder.containerView.findViewById<TextView>(R.id.txtFocusRight).visibility = View.VISIBLE
            val dispatchUserBean = fallowUserBeen[0]
            holder.containerView.findViewById<IconFontTextView>(R.id.iftFocusRight).loadAvatar(dispatchUserBean)
            holder.containerView.findViewById<TextView>(R.id.txtFocusRight).text = dispatchUserBean.username
            holder.containerView.findViewById<TextView>(R.id.txtFocusMore).visibility = View.GONE
        } else {
            holder.containerView.findViewById<IconFontTextView>(R.id.iftFocusLeft).visibility = View.VISIBLE
            holder.containerView.findViewById<TextView>(R.id.txtFocusLeft).visibility = View.VISIBLE
            holder.containerView.findViewById<IconFontTextView>(R.id.iftFocusRight).visibility = View.VISIBLE
            holder.containerView.findViewById<TextView>(R.id.txtFocusRight).visibility = View.VISIBLE

            val dispatchUserLeft = fallowUserBeen[0]
            holder.containerView.findViewById<IconFontTextView>(R.id.iftFocusLeft).loadAvatar(dispatchUserLeft)
            holder.containerView.findViewById<TextView>(R.id.txtFocusLeft).text = dispatchUserLeft.username

            val dispatchUserRight = fallowUserBeen[1]
            holder.containerView.findViewById<IconFontTextView>(R.id.iftFocusRight).loadAvatar(dispatchUserRight)
            holder.containerView.findViewById<TextView>(R.id.txtFocusRight).text = dispatchUserRight.username

            holder.containerView.findViewById<TextView>(R.id.txtFocusMore).visibility = if (fallowUserBeen.size > 2) View.VISIBLE else View.GONE
        }
    }

    /**
     * A one-item sheet; choosing its only entry passes commentId to presenter.onDeleteComment.
     */
    fun showDeleteCommentActionSheet(commentId: String) {
        val window = BottomActionPopupWindow(mContext)
        window.setTitle("删除我的评论")
        window.setItems(arrayListOf("删除"))
        window.setColor(R.color.colorError)
        window.setItemCheckedListener {
            presenter.onDeleteComment(commentId)
        }
        window.show((mContext as Activity).window.decorView)

    }

    /**
     * Anchored to the pressed view with the offsets 50 and -10; CopyCommentClick gets both the
     * anchor and the text to copy.
     */
    fun showCopyCommentActionSheet(commentContent: String, anchor:View) {
        val window = SingleChoicePopupWindow(50f, -10f)
        window.setItemCheckedListener(CopyCommentClick(anchor, commentContent))
        window.create(anchor.context, arrayListOf(anchor.context.getString(R.string.copy_comment)))
        window.show(anchor)
    }

    //取消关联窗口
    fun showUnlinkActionSheet(optionBean: FileBean) {
        // When the file can't be previewed and "PRO_TASK" isn't held, no sheet opens. Otherwise
        // preview comes first when allowed, so the unlink entry's position depends on canView, and
        // UnlinkOptionClick gets shouldEdit along with the window.
        val shouldEdit = Permissions.hasWritePermission(projectId, "PRO_TASK")
        if (!optionBean.canView && !shouldEdit) {
            return
        }
        val window = BottomActionPopupWindow(mContext)
        window.items = ArrayList()
        if (optionBean.canView)
            window.items.add("预览文件")
        if (shouldEdit)
            window.items.add("取消关联")
        window.cancel = "取消"
        window.setItemCheckedListener(UnlinkOptionClick(window, this, optionBean, shouldEdit))
        window.show((mContext as Activity).window.decorView)
    }

    //显示时间Picker
    fun showTimePicker(time: String?) {

        // A null or empty time starts from now, a value with 'T' is read as ISO text, and anything
        // else must match "yyyy-MM-dd HH:mm:ss" or Joda throws IllegalArgumentException.
        var dateTime: DateTime = if (time == null || time.isEmpty()) {
            DateTime.now()
        } else {
            if (time.contains("T")) {
                DateTime(time)
            } else {
                DateTime.parse(time, DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss"))
            }
        }

        // Uses 24-hour mode; the chosen hour and minute replace those in dateTime, seconds are
        // zeroed, and the result goes out as "yyyy-MM-dd HH:mm:ss".
        val timePicker = TimePickerDialog(mContext, TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->
            presenter.onTimeUpdate(dateTime.withHourOfDay(hourOfDay).withMinuteOfHour(minute).withSecondOfMinute(0).toString("yyyy-MM-dd HH:mm:ss"))
        }, dateTime.hourOfDay, dateTime.minuteOfHour, true)
        timePicker.setMessage("请选择时间")

        // Joda months run 1–12 and the Android picker's 0–11, hence -1 here and +1 when reading
        // back: March is 3 in Joda and 2 in the picker.
        val datePicker = DatePickerDialog(mContext, null, dateTime.year, dateTime.monthOfYear - 1, dateTime.dayOfMonth)
        // The neutral button clears the time: the presenter receives null.
        datePicker.setButton(DatePickerDialog.BUTTON_NEUTRAL, "移除", DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
            presenter.onTimeUpdate(null)
        })
        //确定后记录所选日期，再选择时间
        datePicker.setButton(DatePickerDialog.BUTTON_POSITIVE, "确定", DialogInterface.OnClickListener { dialog, _ ->
            val picker = (dialog as DatePickerDialog).datePicker
            // dateTime is a var captured by both listeners, so the date set here is what the time
            // listener later combines with the chosen hour and minute. The date is therefore taken
            // from this button, not from the null date-set listener.
            dateTime = dateTime.withDate(picker.year, picker.month + 1, picker.dayOfMonth)
            timePicker.show()
        })
        // Cancelling the date step ends the flow without any presenter call.
        datePicker.setButton(DatePickerDialog.BUTTON_NEGATIVE, "取消", DismissClickListener)
        datePicker.setMessage("请选择日期")
        datePicker.show()
    }

    /**
     * View types 1–7 must stay distinct from the 9 and 10 coming from commentHelper, or
     * getChildLayout and onViewHolderCreated would mix up rows.
     */
    companion object {
        private const val TYPE_FOOTER_TWO = 4
        private const val TYPE_FOOTER_ONE = 2

        private const val TYPE_HEADER_ONE = 1
        private const val TYPE_HEADER_TWO = 3

        const val TYPE_ITEM_TWO = 6
        private const val TYPE_ITEM_ONE = 5
        private const val TYPE_ITEM_THREE = 7
    }
}
