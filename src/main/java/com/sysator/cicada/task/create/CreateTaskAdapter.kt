/*
 * Drives a two-group task-creation form inside a RecyclerView and keeps the form's values in the
 * shared taskDetailBean. Group 0 is one header with the task title and a collapsible description;
 * group 1 is a spacer header plus one child row for project, stage, deadline, executors and
 * followers. Click listeners are wired once per holder in onViewHolderCreated, and binding only
 * copies bean values into views. Picker dialogs write their results into adapter fields or the
 * bean and then call changeGroup(1), so the child row is rebound. Member and description screens
 * are started through BaseActivity with request codes 275, 276 and 277.
 */
package com.sysator.cicada.task.create

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.text.Editable
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.base.adapter.TextWatcherAdapter
import com.sysator.cicada.base.adapter.group.GroupedRecyclerViewAdapter
import com.sysator.cicada.base.permission.Permissions
import com.sysator.cicada.bean.TaskDetailBean
import com.sysator.cicada.cooperate.activity.projectdetail.time.ChooseProjectStageTaskLinkDialog
import com.sysator.cicada.getKeyString
import com.sysator.cicada.member.Params
import com.sysator.cicada.member.list.ProjectMemberActivity
import com.sysator.cicada.openInputMethod
import com.sysator.cicada.singleClick
import com.sysator.cicada.task.TaskDescriptionActivity
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.glide.loadAvatar
import com.sysator.cicada.view.iconfont.IconFontTextView
import org.joda.time.DateTime

/**
 * The list always holds three rows: a header for each of the two groups and a single child in
 * group 1. Each view type is a layout resource id, so the get*Layout methods return it unchanged.
 */
class CreateTaskAdapter(context: Context) : GroupedRecyclerViewAdapter(context) {

    /**
     * An empty projectId means no project is chosen yet, and the stage, executor and follower
     * clicks stop on that with a toast.
     */
    var projectId = ""
    var projectScope = ""
    var stageId = ""
    /**
     * The setter copies the name into taskDetailBean because the child row reads
     * taskDetailBean.projectName, not this field.
     */
    var projectName = ""
        set(value) {
            field = value
            taskDetailBean.projectName = value
        }
    /**
     * Same as projectName: the bound text comes from taskDetailBean.stageName, which this setter
     * keeps in step.
     */
    var stageName = ""
        set(value) {
            field = value
            taskDetailBean.stageName = value
        }
    /**
     * Replacing the bean rebinds every row; changes to the bean's own fields do not, so callers
     * then use changeGroup or notify themselves.
     */
    var taskDetailBean = TaskDetailBean()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * These three flags are read only at bind time (divider activation and getKeyString labels),
     * and each is cleared when its field is tapped.
     */
    var isTaskTitleError = false
    var isRelationProjectError = false
    var isChoiceStageError = false
    /**
     * Assigned in onAttachedToRecyclerView; the description collapse click reads it, so it must
     * not run before the adapter is attached.
     */
    lateinit var recyclerView: RecyclerView

    /**
     * Runs once per created holder, so listeners are not stacked on rebinds; they read adapter
     * state at click time rather than capturing bind-time values.
     */
    override fun onViewHolderCreated(holder: CacheViewHolder, viewType: Int) {
        when (viewType) {
            R.layout.header_create_task -> {
                val editTaskName = holder.containerView.findViewById<EditText>(R.id.editTaskNameValue)
                // Tapping the title clears its error mark on the divider right away, without a
                // rebind, and then opens the keyboard.
                editTaskName.singleClick {
                    isTaskTitleError = false
                    holder.containerView.findViewById<View>(R.id.divider1).isActivated =
                        isTaskTitleError
                    it.openInputMethod()
                }
                // Every text change, including the setText calls in onBindHeaderViewHolder, stores
                // the trimmed text, so "  Plan  " is kept as "Plan".
                editTaskName.addTextChangedListener(object : TextWatcherAdapter() {
                    override fun afterTextChanged(s: Editable?) {
                        super.afterTextChanged(s)
                        taskDetailBean.name = (s?.toString() ?: "").trim()
                    }
                })
                val txtDescriptionValue =
                    holder.containerView.findViewById<TextView>(R.id.txtDescriptionValue)
                // Checked before every draw: the toggle shows when the layout reports more than 5
                // lines or its last line has ellipsized characters. The lineCount > 0 test keeps
                // layout and the index lineCount - 1 valid, and returning true lets the draw go
                // ahead.
                txtDescriptionValue.viewTreeObserver.addOnPreDrawListener {
                    val iconFontTextView =
                        holder.containerView.findViewById<IconFontTextView>(R.id.iftOpenOrClose)
                    if (txtDescriptionValue.lineCount > 5 || (txtDescriptionValue.lineCount > 0 && txtDescriptionValue.layout.getEllipsisCount(
                            txtDescriptionValue.lineCount - 1
                        ) > 0)
                    ) {
                        iconFontTextView.visibility = View.VISIBLE
                    } else {
                        iconFontTextView.visibility = View.GONE
                    }
                    true
                }

                // Opens the description editor with the current text, only when the context is a
                // BaseActivity.
                txtDescriptionValue.singleClick {
                    (mContext as? BaseActivity)?.startActivityWithTransition(
                        TaskDescriptionActivity.open(mContext, taskDetailBean.description),
                        275
                    )
                }

                val iftOpenOrClose = holder.containerView.findViewById<IconFontTextView>(R.id.iftOpenOrClose)
                // Switches maxLines between 5 and Int.MAX_VALUE, then picks the label and icon
                // from the new value: 5 means collapsed, so the expand label and dropdown icon are
                // shown.
                iftOpenOrClose.singleClick {
                    val txtDescriptionValue =
                        holder.containerView.findViewById<TextView>(R.id.txtDescriptionValue)
                    txtDescriptionValue.maxLines =
                        if (txtDescriptionValue.maxLines == 5) Int.MAX_VALUE else 5
                    iftOpenOrClose.setText(if (holder.containerView.findViewById<TextView>(R.id.txtDescriptionValue).maxLines == 5) "展开 " else "收起 ")
                    iftOpenOrClose.setIcon(
                        3,
                        8,
                        mContext.getString(if (holder.containerView.findViewById<TextView>(R.id.txtDescriptionValue).maxLines == 5) R.string.icon_title_dropdown else R.string.icon_title_drag_up)
                    )
                    // After collapsing, the header shrinks, so the list jumps back to the top to
                    // keep it in view.
                    if (holder.containerView.findViewById<TextView>(R.id.txtDescriptionValue).maxLines == 5) {
                        recyclerView.scrollToPosition(0)
                    }
                }
            }

            R.layout.header_create_task_item -> {
                val txtRelationProjectKey =
                    holder.containerView.findViewById<TextView>(R.id.txtRelationProjectKey)
                // Clearing the error and calling changeGroup(1) first redraws the label without
                // its error mark before the dialog opens.
                txtRelationProjectKey.singleClick {
                    isRelationProjectError = false
                    changeGroup(1)
                    val chooseProjectStageTaskLinkDialog =
                        ChooseProjectStageTaskLinkDialog.newInstance(
                            projectId,
                            stageId,
                            null,
                            true,
                            projectName,
                            2
                        )
                    // Whatever comes back replaces all four ids and names, with nulls turned into
                    // empty strings; the name setters copy into the bean, and changeGroup(1) shows
                    // them.
                    chooseProjectStageTaskLinkDialog.resultListener = {
                        projectId = it.projectId.orEmpty()
                        projectName = it.projectName.orEmpty()
                        stageId = it.stageId.orEmpty()
                        stageName = it.stageName.orEmpty()
                        changeGroup(1)
                    }
                    // Without a FragmentActivity host there is no fragment manager, so the click
                    // only clears the error flag.
                    if (mContext is FragmentActivity) {
                        chooseProjectStageTaskLinkDialog.show(
                            (mContext as FragmentActivity)
                                .supportFragmentManager,
                            ChooseProjectStageTaskLinkDialog::class.java.simpleName
                        )
                    }
                }
                val txtChoiceStageKey =
                    holder.containerView.findViewById<TextView>(R.id.txtChoiceStageKey)
                txtChoiceStageKey.singleClick {
                    isChoiceStageError = false
                    // A stage needs a project, so the click stops with a toast while projectId is
                    // empty.
                    if (projectId.isEmpty()) {
                        isChoiceStageError = false
                        changeGroup(1)
                        ToastUtils.showToast("请先选择项目")
                        return@singleClick
                    }
                    // Same dialog as for the project, but with the fourth argument false; the
                    // result handling is identical.
                    val chooseProjectStageTaskLinkDialog =
                        ChooseProjectStageTaskLinkDialog.newInstance(
                            projectId,
                            stageId,
                            null,
                            false,
                            projectName,
                            2
                        )
                    chooseProjectStageTaskLinkDialog.resultListener = {
                        projectId = it.projectId.orEmpty()
                        projectName = it.projectName.orEmpty()
                        stageId = it.stageId.orEmpty()
                        stageName = it.stageName.orEmpty()
                        changeGroup(1)
                    }
                    if (mContext is FragmentActivity) {
                        chooseProjectStageTaskLinkDialog.show(
                            (mContext as FragmentActivity)
                                .supportFragmentManager,
                            ChooseProjectStageTaskLinkDialog::class.java.simpleName
                        )
                    }
                }
                val txtEndTimeKey =
                    holder.containerView.findViewById<TextView>(R.id.txtEndTimeKey)
                // The picker always starts from the current time, not from the existing endTime.
                txtEndTimeKey.singleClick {
                    val dateTime = DateTime.now()
                    showDatePicker(dateTime)
                }
                // 分派
                val layoutDispatch =
                    holder.containerView.findViewById<LinearLayout>(R.id.layoutDispatch)
                layoutDispatch.singleClick {
                    // Executors are chosen from the project's members, so a project is required
                    // first.
                    if (projectId.isEmpty()) {
                        isChoiceStageError = false
                        changeGroup(1)
                        ToastUtils.showToast("请先选择项目")
                        return@singleClick
                    }
                    // Passes the current assigned list as preselected members with multiple choice
                    // allowed; the result comes back under request code 276.
                    if (mContext is BaseActivity) {
                        (mContext as? BaseActivity)?.startActivityWithTransition(
                            ProjectMemberActivity.open(
                                mContext, Params(
                                    projectId = projectId,
                                    title = "设置执行者",
                                    type = 11,
                                    selectedMember = taskDetailBean.assigned,
                                    singleChoice = false
                                )
                            ), 276
                        )
                    }
                }

                // 添加关注人
                val layoutFocus = holder.containerView.findViewById<LinearLayout>(R.id.layoutFocus)
                layoutFocus.singleClick {

                    // Same project check as for executors.
                    if (projectId.isEmpty()) {
                        isChoiceStageError = false
                        changeGroup(1)
                        ToastUtils.showToast("请先选择项目")
                        return@singleClick
                    }
                    // Adding followers also needs the ADD_FOLLOWS write permission; the toast only
                    // appears when Permissions.shouldToast allows it, otherwise the click silently
                    // does nothing.
                    if (!Permissions.hasWritePermission(projectId, "ADD_FOLLOWS")) {
                        if (Permissions.shouldToast(projectId)) {
                            ToastUtils.showToast(layoutFocus.context.getString(R.string.no_permission))
                        }
                        return@singleClick
                    }
                    // Preselects the current followers; the result comes back under request code
                    // 277.
                    if (mContext is BaseActivity) {
                        (mContext as? BaseActivity)?.startActivityWithTransition(
                            ProjectMemberActivity.open(
                                mContext, Params(
                                    projectId = projectId,
                                    title = "添加关注人",
                                    type = 6,
                                    selectedMember = taskDetailBean.focus,
                                    singleChoice = false
                                )
                            ), 277
                        )
                    }
                }

            }

            else -> {

            }
        }

    }

    /**
     * Only group 0's header has content to bind; group 1's header is the spacer layout.
     */
    override fun onBindHeaderViewHolder(holder: CacheViewHolder, groupPosition: Int) {
        when (groupPosition) {
            0 -> {
                // With an empty name the hint is shown and the divider takes the error state;
                // setText("") clears text a recycled holder might still carry.
                if (taskDetailBean.name.isEmpty()) {
                    val editTaskName = holder.containerView.findViewById<EditText>(R.id.editTaskNameValue)
                    editTaskName.hint = "请输入任务标题（必填）"
                    holder.containerView.findViewById<View>(R.id.divider1).isActivated =
                        isTaskTitleError

                    holder.containerView.findViewById<EditText>(R.id.editTaskNameValue).setText("")
                } else {
                    holder.containerView.findViewById<EditText>(R.id.editTaskNameValue)
                        .setText(taskDetailBean.name)
                }
                // Same empty-or-value choice for the description, so stale text never survives a
                // rebind.
                if (taskDetailBean.description.isEmpty()) {
                    holder.containerView.findViewById<TextView>(R.id.txtDescriptionValue).hint =
                        "请输入任务描述"
                    holder.containerView.findViewById<TextView>(R.id.txtDescriptionValue).text = ""
                } else {
                    holder.containerView.findViewById<TextView>(R.id.txtDescriptionValue).text =
                        taskDetailBean.description
                }
                val iftOpenOrClose = holder.containerView.findViewById<IconFontTextView>(R.id.iftOpenOrClose)
                // Posted so it runs after the pending layout pass; the label follows the holder's
                // current maxLines, which survives rebinding once toggled.
                iftOpenOrClose.post {
                    iftOpenOrClose.setText(if (holder.containerView.findViewById<TextView>(R.id.txtDescriptionValue).maxLines == 5) "展开 " else "收起 ")
                    iftOpenOrClose.setIcon(
                        3,
                        8,
                        mContext.getString(if (holder.containerView.findViewById<TextView>(R.id.txtDescriptionValue).maxLines == 5) R.string.icon_title_dropdown else R.string.icon_title_drag_up)
                    )
                }
            }
            else -> {

            }
        }
    }

    override fun getHeaderLayout(viewType: Int): Int {
        return viewType
    }

    /**
     * Group 0 gets the title/description header and group 1 the spacer; the 0 branch is not
     * reached while getGroupCount returns 2.
     */
    override fun getHeaderViewType(groupPosition: Int): Int {
        return when (groupPosition) {
            0 -> R.layout.header_create_task
            1 -> R.layout.header_space
            else -> {
                0
            }
        }
    }

    /**
     * The form layout is fixed, so the group count never depends on the data.
     */
    override fun getGroupCount(): Int {
        return 2
    }

    /**
     * Keeps the attached list so the collapse handler can scroll it.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun hasHeader(groupPosition: Int): Boolean {
        return true
    }

    /**
     * Group 1 holds the single form row; group 0 has only its header.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        return if (groupPosition == 1) 1 else 0
    }

    override fun getFooterLayout(viewType: Int): Int {
        return viewType
    }

    /**
     * No group has a footer, so the footer layout and binding are never asked for.
     */
    override fun hasFooter(groupPosition: Int): Boolean {
        return false
    }

    override fun onBindFooterViewHolder(holder: CacheViewHolder?, groupPosition: Int) {

    }

    /**
     * Only group 1 has a child, and its type is the form row layout.
     */
    override fun getChildViewType(groupPosition: Int, childPosition: Int): Int {
        return when (groupPosition) {
            1 -> R.layout.header_create_task_item
            else -> {
                0
            }
        }
    }

    override fun getChildLayout(viewType: Int): Int {
        return viewType
    }

    override fun onBindChildViewHolder(
        holder: CacheViewHolder?,
        groupPosition: Int,
        childPosition: Int
    ) {
        // Binds only the form row and skips a null holder.
        if (getChildViewType(
                groupPosition,
                childPosition
            ) == R.layout.header_create_task_item && holder != null
        ) {
            val txtRelationProjectKey = holder.containerView.findViewById<TextView>(R.id.txtRelationProjectKey)
            // getKeyString receives the error flag, so the label reflects whether validation
            // marked this field.
            txtRelationProjectKey.text = getKeyString("关联项目*", isRelationProjectError)

            val txtRelationProjectValue =
                holder.containerView.findViewById<TextView>(R.id.txtRelationProjectValue)
            txtRelationProjectValue.text = taskDetailBean.projectName

            val txtChoiceStageKey = holder.containerView.findViewById<TextView>(R.id.txtChoiceStageKey)
            txtChoiceStageKey.text = getKeyString("选择阶段*", isChoiceStageError)

            val txtChoiceStageValue = holder.containerView.findViewById<TextView>(R.id.txtChoiceStageValue)
            txtChoiceStageValue.text = taskDetailBean.stageName


            val txtEndTimeKey = holder.containerView.findViewById<TextView>(R.id.txtEndTimeKey)
            txtEndTimeKey.text = "截止时间"

            val txtEndTimeValue = holder.containerView.findViewById<TextView>(R.id.txtEndTimeValue)
            // Shows the formatted deadline from showDatePicker, or nothing once it has been
            // removed.
            txtEndTimeValue.text =
                if (taskDetailBean.endTime.isNotEmpty()) taskDetailBean.endTime else ""
            // The executor and follower rows follow the same 0, 1 and 2-or-more layout rules
            // below.
            setDispatchPeople(holder)
            addFocuePeople(holder)
        }
    }

    /**
     * Opens a date picker and, after confirmation, a 24-hour time picker; the result is written to
     * taskDetailBean.endTime as text and group 1 is rebound.
     */
    private fun showDatePicker(dateTime: DateTime) {
        // A var so both dialog listeners build on the same value: the time picker starts from the
        // chosen day.
        var date = dateTime
        // Joda months run 1 to 12 and the platform picker uses 0 to 11, so March (3) is passed as
        // 2; the listener is null because the buttons set below do the work.
        val datePickerDialog =
            DatePickerDialog(
                mContext,
                null,
                date.year,
                date.monthOfYear - 1,
                date.dayOfMonth
            )

        // One listener serves all three buttons and branches on which button was pressed.
        val onClickListener = DialogInterface.OnClickListener { dialog, which ->
            dialog.dismiss()
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    val datePicker =
                        (dialog as DatePickerDialog).datePicker
                    // Year, then month, then day: Joda clamps an invalid day when the month
                    // changes (day 31 becomes 30 in a 30-day month), and the picker's own day is
                    // set last, so the chain does not throw.
                    date = date.withYear(
                        datePicker.year
                    ).withMonthOfYear(
                        datePicker.month + 1
                    ).withDayOfMonth(
                        datePicker.dayOfMonth
                    )

                    // The hour and minute start from the date's current time, and true selects the
                    // 24-hour view.
                    val timePickerDialog = TimePickerDialog(
                        mContext,
                        TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->
                            date = date.withHourOfDay(hourOfDay).withMinuteOfHour(
                                minute
                            ).withSecondOfMinute(
                                0
                            )
                            taskDetailBean.endTime = date.toString("yyyy年MM月dd日 HH:mm")
                            changeGroup(1)
                        }, date.hourOfDay, date.minuteOfHour, true
                    )

                    timePickerDialog.setMessage("请选择时间")
                    timePickerDialog.show()
                }
                // The neutral button removes the deadline by storing an empty string, which the
                // bind shows as blank.
                DialogInterface.BUTTON_NEUTRAL -> {
                    taskDetailBean.endTime = ""
                    changeGroup(1)
                }
                // Cancel only dismisses the dialog; endTime keeps its old value.
                DialogInterface.BUTTON_NEGATIVE -> {

                }
            }
        }
        // Setting the buttons here replaces the dialog's defaults, so every choice goes through
        // onClickListener.
        datePickerDialog.setButton(
            DialogInterface.BUTTON_POSITIVE,
            "确定",
            onClickListener
        )
        datePickerDialog.setButton(
            DialogInterface.BUTTON_NEGATIVE,
            "取消",
            onClickListener
        )
        datePickerDialog.setButton(
            DialogInterface.BUTTON_NEUTRAL,
            "移除",
            onClickListener
        )
        datePickerDialog.setMessage("请选择日期")
        datePickerDialog.show()
    }

    /**
     * With no executors every slot and the "more" label are hidden.
     */
    private fun setDispatchPeople(holder: CacheViewHolder) {
        when {
            taskDetailBean.assigned.isEmpty() -> {
                holder.containerView.findViewById<IconFontTextView>(R.id.iftDispatchLeft).visibility = View.GONE
                holder.containerView.findViewById<TextView>(R.id.txtDispatchLeft).visibility = View.GONE
                holder.containerView.findViewById<IconFontTextView>(R.id.iftDispatchRight).visibility =
                    View.GONE
                holder.containerView.findViewById<TextView>(R.id.txtDispatchRight).visibility = View.GONE
                holder.containerView.findViewById<TextView>(R.id.txtDispatchMore).visibility = View.GONE
            }
            // A single executor fills the right slot and the left slot stays hidden.
            taskDetailBean.assigned.size == 1 -> {
                holder.containerView.findViewById<IconFontTextView>(R.id.iftDispatchLeft).visibility = View.GONE
                holder.containerView.findViewById<TextView>(R.id.txtDispatchLeft).visibility = View.GONE
                holder.containerView.findViewById<IconFontTextView>(R.id.iftDispatchRight).visibility =
                    View.VISIBLE
                holder.containerView.findViewById<TextView>(R.id.txtDispatchRight).visibility = View.VISIBLE

                val list = taskDetailBean.assigned
                val assignedLeft = list[0]
                holder.containerView.findViewById<IconFontTextView>(R.id.iftDispatchRight)
                    .loadAvatar(assignedLeft)
                holder.containerView.findViewById<TextView>(R.id.txtDispatchRight).text =
                    assignedLeft.username
                holder.containerView.findViewById<TextView>(R.id.txtDispatchMore).visibility = View.GONE

            }
            else -> {
                holder.containerView.findViewById<IconFontTextView>(R.id.iftDispatchLeft).visibility = View.VISIBLE
                holder.containerView.findViewById<TextView>(R.id.txtDispatchLeft).visibility = View.VISIBLE
                holder.containerView.findViewById<IconFontTextView>(R.id.iftDispatchRight)
                    .visibility = View.VISIBLE
                holder.containerView.findViewById<TextView>(R.id.txtDispatchRight).visibility = View.VISIBLE
                val list = taskDetailBean.assigned
                val assignedLeft = list[0]
                holder.containerView.findViewById<IconFontTextView>(R.id.iftDispatchLeft)
                    .loadAvatar(assignedLeft)
                holder.containerView.findViewById<TextView>(R.id.txtDispatchLeft).text =
                    assignedLeft.username

                val assignedRight = list[1]
                holder.containerView.findViewById<IconFontTextView>(R.id.iftDispatchRight)
                    .loadAvatar(assignedRight)
                holder.containerView.findViewById<TextView>(R.id.txtDispatchRight).text =
                    assignedRight.username

                holder.containerView.findViewById<TextView>(R.id.txtDispatchMore).visibility =
                    if (taskDetailBean.assigned.size > 2) View.VISIBLE else View.GONE
            }

        }
    }


    /**
     * Same slot rules as setDispatchPeople, applied to the followers list.
     */
    private fun addFocuePeople(holder: CacheViewHolder) {
        when {
            taskDetailBean.focus.isEmpty() -> {
                holder.containerView.findViewById<IconFontTextView>(R.id.iftFocusLeft).visibility = View.GONE
                holder.containerView.findViewById<TextView>(R.id.txtFocusLeft).visibility = View.GONE
                holder.containerView.findViewById<IconFontTextView>(R.id.iftFocusRight).visibility =
                    View.GONE
                holder.containerView.findViewById<TextView>(R.id.txtFocusRight).visibility = View.GONE
                holder.containerView.findViewById<TextView>(R.id.txtFocusMore).visibility = View.GONE
            }
            // A single follower fills the right slot and the left slot stays hidden.
            taskDetailBean.focus.size == 1 -> {
                holder.containerView.findViewById<IconFontTextView>(R.id.iftFocusLeft).visibility = View.GONE
                holder.containerView.findViewById<TextView>(R.id.txtFocusLeft).visibility = View.GONE
                holder.containerView.findViewById<IconFontTextView>(R.id.iftFocusRight).visibility =
                    View.VISIBLE
                holder.containerView.findViewById<TextView>(R.id.txtFocusRight).visibility = View.VISIBLE

                val list = taskDetailBean.focus
                val focusLeft = list[0]
                holder.containerView.findViewById<IconFontTextView>(R.id.iftFocusRight)
                    .loadAvatar(focusLeft)
                holder.containerView.findViewById<TextView>(R.id.txtFocusRight).text = focusLeft.username
                holder.containerView.findViewById<TextView>(R.id.txtFocusMore).visibility = View.GONE
            }
            else -> {
                holder.containerView.findViewById<IconFontTextView>(R.id.iftFocusLeft).visibility = View.VISIBLE
                holder.containerView.findViewById<TextView>(R.id.txtFocusLeft).visibility = View.VISIBLE
                holder.containerView.findViewById<IconFontTextView>(R.id.iftFocusRight)
                    .visibility = View.VISIBLE
                holder.containerView.findViewById<TextView>(R.id.txtFocusRight).visibility = View.VISIBLE
                val list = taskDetailBean.focus
                val focusLeft = list[0]
                holder.containerView.findViewById<IconFontTextView>(R.id.iftFocusLeft)
                    .loadAvatar(focusLeft)
                holder.containerView.findViewById<TextView>(R.id.txtFocusLeft).text =
                    focusLeft.username

                val focusRight = list[1]
                holder.containerView.findViewById<IconFontTextView>(R.id.iftFocusRight)
                    .loadAvatar(focusRight)
                holder.containerView.findViewById<TextView>(R.id.txtFocusRight).text =
                    focusRight.username

                holder.containerView.findViewById<TextView>(R.id.txtFocusMore).visibility =
                    if (taskDetailBean.focus.size > 2) View.VISIBLE else View.GONE
            }

        }
    }
}
