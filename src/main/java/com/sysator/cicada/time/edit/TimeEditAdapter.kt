/*
 * Drives a two-group edit screen for a time entry: group 0 holds hour and minute fields for the
 * duration, and group 1 holds the description, begin and end times, project, stage, task and work
 * type rows. All state lives in the shared addTimeBean. Listeners wired once in
 * onViewHolderCreated write into it and then call notifyDataSetChanged, and onBindChildViewHolder
 * reads it back into the views. Binding the duration row also fills a missing begin or end time
 * from the current time and the duration. Begin and end are picked through a date dialog followed
 * by a time dialog, which recomputes the duration, while project, stage, task and work type are
 * chosen in other activities started for result.
 */
package com.sysator.cicada.time.edit

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Typeface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.TimePicker

import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.base.adapter.group.GroupedRecyclerViewAdapter
import com.sysator.cicada.getKeyString
import com.sysator.cicada.openInputMethod
import com.sysator.cicada.singleClick
import com.sysator.cicada.time.details.TimeDetailsBean
import com.sysator.cicada.time.project.select.SelectActivity
import com.sysator.cicada.time.project.stage.StageListActivity
import com.sysator.cicada.time.project.task.TaskListActivity
import com.sysator.cicada.tools.finance.single.SingleChoiceActivity
import com.sysator.cicada.utils.TimeHourFilter
import com.sysator.cicada.utils.TimeMinuteFilter
import com.sysator.cicada.utils.TimeUtils
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.glide.loadAvatar
import com.sysator.cicada.view.iconfont.IconFontTextView

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

/**
 * time is the initial duration text, read as hour at positions 0-1 and minute at 3-4, and
 * begin_Time is the initial begin time. Every flag is a val, so the row visibility chosen from
 * them in onViewHolderCreated stays fixed for the adapter's life.
 */
class TimeEditAdapter(
    context: Context,
    val time: String,
    begin_Time: String,
    val isEditTime: Boolean,
    val fromTask: Boolean,
    val fromSave: Boolean,
    val isOwner: Boolean,
    val isSupper: Boolean,
    val projectName: String? = ""
) : GroupedRecyclerViewAdapter(context) {

    /**
     * This single mutable record is read by every bind and written by every listener and dialog.
     * Its data field starts as today's date in yyyy.MM.dd form.
     */
    var addTimeBean =
        TimeDetailsBean(data = DateTime.now().toString("yyyy.MM.dd"))

    init {
        var handTime = time
        if (fromSave) {
            // When coming from a save, a duration starting with 00:00 is bumped to 00:01, so
            // "00:00" becomes "00:01" and the saved entry is never zero length. substring(0, 5)
            // needs at least five characters, or it throws.
            if (time.substring(0, 5) == "00:00") {
                handTime = time.replaceRange(0, 5, "00:01")
            }
        }
        addTimeBean.time = handTime
        addTimeBean.beginTime = begin_Time
    }

    /**
     * This value is passed unchanged to the stage and task list screens and stays empty unless set
     * from outside.
     */
    var projectScope = ""

    /**
     * The list is kept only so the focus listeners can check isComputingLayout. It is cleared on
     * detach so the adapter stops referencing a list it no longer serves.
     */
    private var recyclerView: RecyclerView? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    /**
     * Both groups get the spacer header. The else branch is not reached, because getGroupCount
     * returns 2.
     */
    override fun getHeaderViewType(groupPosition: Int): Int =
        when (groupPosition) {
            0 -> R.layout.header_space
            1 -> R.layout.header_space
            else -> 0
        }

    override fun getFooterViewType(groupPosition: Int): Int = 0

    /**
     * View types are the layout ids themselves, which lets onViewHolderCreated and
     * onBindChildViewHolder switch on the same values.
     */
    override fun getChildViewType(groupPosition: Int, childPosition: Int): Int =
        when (groupPosition) {
            0 -> R.layout.item_time_edit_change
            1 -> R.layout.item_time_edit_detail
            else -> 0
        }

    override fun hasHeader(groupPosition: Int): Boolean = true

    override fun hasFooter(groupPosition: Int): Boolean = false

    override fun getHeaderLayout(groupPosition: Int): Int = groupPosition

    override fun getFooterLayout(groupPosition: Int): Int = groupPosition

    override fun getChildLayout(groupPosition: Int): Int = groupPosition

    override fun onBindHeaderViewHolder(holder: CacheViewHolder, groupPosition: Int) {
    }

    override fun onBindFooterViewHolder(holder: CacheViewHolder, groupPosition: Int) {
    }

    /**
     * Listeners are attached once per created holder, not on each bind. They read addTimeBean when
     * an event fires, so they always see the current model rather than the values bound at
     * creation.
     */
    override fun onViewHolderCreated(viewHolder: CacheViewHolder?, viewType: Int) {
        when (viewType) {
            R.layout.item_time_edit_change -> {
                viewHolder?.let { viewHolder ->

                    val tvHour: EditText =
                        viewHolder.containerView.findViewById(R.id.tvHour)
                    // The font is loaded from assets each time a duration holder is created.
                    tvHour.typeface =
                        Typeface.createFromAsset(
                            tvHour.context.assets,
                            "DINCond-BoldRegular_0.ttf"
                        )
                    // Assigning the array replaces any input filters already on the field with
                    // just the hour filter.
                    tvHour.filters = arrayOf(TimeHourFilter())
                    tvHour.singleClick {
                        tvHour.openInputMethod()
                    }
                    // The hour is committed only when focus leaves the field, not on each
                    // keystroke.
                    tvHour.setOnFocusChangeListener { v, hasFocus ->
                        if (!hasFocus) {
                            var time = (v as EditText).text.toString()
                            // An empty hour becomes "00", and a single digit is left-padded, so
                            // "7" becomes "07", keeping the two-digit form that generateStampTime
                            // slices.
                            if (time.isEmpty()) {
                                viewHolder.containerView.findViewById<EditText>(R.id.tvHour).setText("00")
                                time = "00"
                            }
                            if (time.length == 1) {
                                time = "0$time"
                                viewHolder.containerView.findViewById<EditText>(R.id.tvHour).setText(time)
                            }
                            // TimeUtils.addHourTime merges the new hour into the stored duration.
                            addTimeBean.time =
                                TimeUtils.addHourTime(addTimeBean.time, time)
                            // A zero hour with zero minutes has its minutes forced to 01, so
                            // "00:00" becomes "00:01" before formatOffsetTime, matching the
                            // one-minute floor used in init and the minute listener.
                            if (time == "00") {
                                if (addTimeBean.time.substring(3, 5) == "00") {
                                    addTimeBean.time =
                                        TimeUtils.formatOffsetTime(
                                            addTimeBean.time.replaceRange(
                                                3,
                                                5,
                                                "01"
                                            )
                                        )
                                }
                            }
                            // The end time is recomputed from begin plus duration only when a
                            // begin time exists.
                            if (!addTimeBean.beginTime.isNullOrEmpty()) {
                                addTimeBean.endTime =
                                    TimeUtils.getEndTime(
                                        addTimeBean.beginTime,
                                        addTimeBean.time
                                    )
                            }

                            // RecyclerView throws IllegalStateException if notifyDataSetChanged
                            // runs while it computes layout, and focus can be lost during a
                            // rebind. The refresh is skipped then, but the model already holds the
                            // new value for the next bind.
                            if (recyclerView?.isComputingLayout == false) {
                                notifyDataSetChanged()
                            }
                        }
                    }
                    val tvMinute: EditText =
                        viewHolder.containerView.findViewById(R.id.tvMinute)
                    tvMinute.typeface =
                        Typeface.createFromAsset(
                            tvMinute.context.assets,
                            "DINCond-BoldRegular_0.ttf"
                        )
                    tvMinute.filters = arrayOf(TimeMinuteFilter())
                    tvMinute.singleClick {
                        tvMinute.openInputMethod()
                    }
                    // Like the hour field, the minute is committed only on focus loss.
                    tvMinute.setOnFocusChangeListener { v, hasFocus ->
                        if (!hasFocus) {
                            var time: String = (v as EditText).text.toString()
                            // An empty minute defaults to "01", unlike the hour's "00", so
                            // clearing both fields still leaves a one-minute duration.
                            if (time.isEmpty()) {
                                viewHolder.containerView.findViewById<EditText>(R.id.tvMinute).setText("01")
                                time = "01"
                            }
                            if (time.length == 1) {
                                time = "0$time"
                                viewHolder.containerView.findViewById<EditText>(R.id.tvMinute).setText(time)
                            }
                            // A zero minute with an hour part of "0" or "00" is refused with a
                            // toast and replaced by "01". For example, hour "00" and minute "0"
                            // end as "00:01".
                            if (time.toInt() == 0 && (addTimeBean.time.split(":")[0] == "0" || addTimeBean.time.split(
                                    ":"
                                )[0] == "00")
                            ) {
                                ToastUtils.showToast("工作时长需大于1分钟")
                                time = "01"
                                viewHolder.containerView.findViewById<EditText>(R.id.tvMinute).setText(time)
                            }
                            addTimeBean.time =
                                TimeUtils.addMinuteTime(addTimeBean.time, time)
                            // Unlike the hour path, formatOffsetTime runs here only when a begin
                            // time exists, and then the end time is derived from it.
                            if (!addTimeBean.beginTime.isNullOrEmpty()) {
                                addTimeBean.time =
                                    TimeUtils.formatOffsetTime(addTimeBean.time)
                                addTimeBean.endTime =
                                    TimeUtils.getEndTime(
                                        addTimeBean.beginTime,
                                        addTimeBean.time
                                    )
                            }
                            if (recyclerView?.isComputingLayout == false) {
                                notifyDataSetChanged()
                            }
                        }
                    }
                }
            }

            R.layout.item_time_edit_detail -> {
                viewHolder?.let { viewHolder ->
                    val editDescribeValue: EditText =
                        viewHolder.containerView.findViewById(R.id.editDescribeValue)
                    // The work-time group is always hidden on this screen.
                    viewHolder.containerView.findViewById<Group>(R.id.groupWorkTime).visibility = View.GONE
                    editDescribeValue.singleClick {
                        // Non-owners cannot open the keyboard by tapping the description.
                        if (!isOwner) {
                            return@singleClick
                        }
                        editDescribeValue.openInputMethod()
                    }
                    // The description reaches addTimeBean only on focus loss, so text still being
                    // typed is not yet in the model.
                    editDescribeValue.setOnFocusChangeListener { v, hasFocus ->
                        if (!hasFocus) {
                            val value = (v as EditText).text.toString()
                            addTimeBean.description = value
                        }
                    }

                    val txtBeginTimeKey: TextView =
                        viewHolder.containerView.findViewById(R.id.txtBeginTimeKey)
                    // The label text is reset, then the picker opens starting from the current
                    // moment, not from the stored begin time.
                    txtBeginTimeKey.singleClick {
                        txtBeginTimeKey.text = "开始时间*".getKeyString(false)
                        showTimePicker(DateTime.now(), true)
                    }
                    val txtEndTimeKey: TextView =
                        viewHolder.containerView.findViewById(R.id.txtEndTimeKey)
                    txtEndTimeKey.singleClick {
                        txtEndTimeKey.text = "结束时间*".getKeyString(false)
                        showTimePicker(DateTime.now(), false)
                    }

                    val tvRelationProjectKey: TextView =
                        viewHolder.containerView.findViewById(R.id.tvRelationProjectKey)
                    // Only owners may pick a project. Casting mContext requires the adapter to be
                    // built with a BaseActivity, and the result returns to that activity under
                    // request code 512.
                    tvRelationProjectKey.singleClick {
                        if (!isOwner) {
                            return@singleClick
                        }
                        (mContext as BaseActivity).startActivityForResult(
                            SelectActivity.newIntent(
                                mContext,
                                true
                            ),
                            512
                        )
                    }
                    val tvRelationStageKey: TextView =
                        viewHolder.containerView.findViewById(R.id.tvRelationStageKey)
                    tvRelationStageKey.singleClick {
                        if (!isOwner) {
                            return@singleClick
                        }
                        // A stage needs a project first. Without one, changeGroup(1) is called and
                        // a toast is shown instead of opening the list.
                        if (addTimeBean.projectId.isEmpty()) {
                            changeGroup(1)
                            ToastUtils.showToast("请先选择项目")
                            return@singleClick
                        }
                        (mContext as BaseActivity).startActivityForResult(
                            StageListActivity.newIntent(
                                mContext,
                                addTimeBean.projectId,
                                addTimeBean.projectName,
                                projectScope, true
                            ),
                            513
                        )
                    }
                    val tvRelationTaskKey: TextView =
                        viewHolder.containerView.findViewById(R.id.tvRelationTaskKey)
                    // A task needs both a project and a stage. The checks run in that order, so a
                    // missing project is reported before a missing stage.
                    tvRelationTaskKey.singleClick {
                        if (!isOwner) {
                            return@singleClick
                        }
                        if (addTimeBean.projectId.isEmpty()) {
                            changeGroup(1)
                            ToastUtils.showToast("请先选择项目")
                            return@singleClick
                        }
                        if (addTimeBean.stageId.isEmpty()) {
                            changeGroup(1)
                            ToastUtils.showToast("请先选择阶段")
                            return@singleClick
                        }
                        (mContext as BaseActivity).startActivityForResult(
                            TaskListActivity.open(
                                mContext,
                                addTimeBean.projectId,
                                addTimeBean.projectName,
                                projectScope,
                                addTimeBean.stageName, addTimeBean.stageId
                            ),
                            514
                        )
                    }
                    val txtWorkTypeKey: TextView =
                        viewHolder.containerView.findViewById(R.id.txtWorkTypeKey)
                    // Work type is not gated by isOwner, unlike project, stage and task, and the
                    // current categoryId is passed in as the preselected choice.
                    txtWorkTypeKey.singleClick {
                        (mContext as BaseActivity).startActivityForResult(
                            SingleChoiceActivity.getIntent(
                                mContext,
                                "工作类型",
                                "工作类型",
                                addTimeBean.categoryId
                            ),
                            281
                        )
                    }
                    viewHolder.containerView.findViewById<IconFontTextView>(R.id.iftRightAllow).visibility = View.GONE

                    // groupCreate appears only in edit mode.
                    if (isEditTime) {
                        viewHolder.containerView.findViewById<Group>(R.id.groupCreate).visibility = View.VISIBLE
                    } else {
                        viewHolder.containerView.findViewById<Group>(R.id.groupCreate).visibility = View.GONE
                    }
                    // Opened from a task, both groupNotTask and groupEdit are hidden. Otherwise
                    // groupNotTask shows and groupEdit follows ownership.
                    if (fromTask) {
                        viewHolder.containerView.findViewById<Group>(R.id.groupNotTask).visibility = View.GONE
                        viewHolder.containerView.findViewById<Group>(R.id.groupEdit).visibility = View.GONE
                    } else {
                        viewHolder.containerView.findViewById<Group>(R.id.groupNotTask).visibility = View.VISIBLE
                        if (!isOwner) {
                            viewHolder.containerView.findViewById<Group>(R.id.groupEdit).visibility = View.GONE
                        } else {
                            viewHolder.containerView.findViewById<Group>(R.id.groupEdit).visibility = View.VISIBLE
                        }
                    }
                }
            }
        }
    }

    override fun onBindChildViewHolder(
        holder: CacheViewHolder,
        groupPosition: Int,
        childPosition: Int
    ) {
        when (getChildViewType(groupPosition, childPosition)) {
            R.layout.item_time_edit_change -> {
                // The duration is split on ':', so "02:30" shows hour "02" and minute "30". A
                // value without a colon shows 00 and 00.
                val timeList = addTimeBean.time.split(":")
                if (timeList.size >= 2) {
                    holder.containerView.findViewById<EditText>(R.id.tvHour).setText(timeList[0])
                    holder.containerView.findViewById<EditText>(R.id.tvMinute).setText(timeList[1])
                } else {
                    holder.containerView.findViewById<EditText>(R.id.tvHour).setText("00")
                    holder.containerView.findViewById<EditText>(R.id.tvMinute).setText("00")
                }

                // Binding this row also completes missing begin and end times. From a save with a
                // duration of at most one minute, such as "00:01" giving 1, the end is anchored at
                // now and the begin derived backward. Otherwise the begin is anchored at now and
                // the end derived forward.
                if (fromSave) {
                    val stampTime = generateStampTime()
                    if (stampTime <= 1) {
                        createTimeWithEnd()
                    } else {
                        createTimeWithBegin()
                    }
                } else {
                    createTimeWithBegin()
                }
            }
            R.layout.item_time_edit_detail -> {
                // An empty description falls back to projectName and is written into the model, so
                // it persists after this bind.
                if (addTimeBean.description.isNullOrEmpty()) {
                    addTimeBean.description = projectName
                }
                holder.containerView.findViewById<EditText>(R.id.editDescribeValue).setText(addTimeBean.description)
                holder.containerView.findViewById<TextView>(R.id.txtBeginTimeKey).text = "开始时间*".getKeyString(false)
                holder.containerView.findViewById<TextView>(R.id.txtBeginTimeValue).text = addTimeBean.beginTime
                holder.containerView.findViewById<TextView>(R.id.txtEndTimeKey).text = "结束时间*".getKeyString(false)
                holder.containerView.findViewById<TextView>(R.id.txtEndTimeValue).text = addTimeBean.endTime

                holder.containerView.findViewById<TextView>(R.id.tvRelationProjectKey).text = "关联项目"
                holder.containerView.findViewById<TextView>(R.id.txtRelationProjectValue).text =
                    addTimeBean.projectName

                holder.containerView.findViewById<TextView>(R.id.tvRelationStageKey).text = "关联阶段"
                holder.containerView.findViewById<TextView>(R.id.textRelationStageValue).text = addTimeBean.stageName

                holder.containerView.findViewById<TextView>(R.id.tvRelationTaskKey).text = "关联任务"
                holder.containerView.findViewById<TextView>(R.id.txtRelationTaskValue).text = addTimeBean.taskName

                holder.containerView.findViewById<TextView>(R.id.txtWorkTypeKey).text = "工作类型"
                holder.containerView.findViewById<TextView>(R.id.txtWorkTypeValue).text = addTimeBean.categoryName

                holder.containerView.findViewById<TextView>(R.id.txtCreateUserKey).text = "由谁创建"
                // The creator name and avatar are set only when userInfo is present.
                if (addTimeBean.userInfo != null) {
                    holder.containerView.findViewById<TextView>(R.id.txtCreateUserValue).text =
                        addTimeBean.userInfo?.username
                    holder.containerView.findViewById<IconFontTextView>(R.id.iftCreateUserValue).loadAvatar(
                        addTimeBean.userInfo!!
                    )
                }
            }
        }
    }

    /**
     * Two groups with one child each give four items: a spacer header and a row for each group.
     */
    override fun getGroupCount(): Int = 2

    override fun getChildrenCount(groupPosition: Int): Int = 1

    /**
     * 时长换算成分钟数
     */
    private fun generateStampTime(): Long {
        // For example, "01:30" gives 1 * 60 + 30 = 90. The hour must sit at positions 0-1 and the
        // minute at 3-4.
        return addTimeBean.time.substring(0, 2)
            .toLong() * 60 + addTimeBean.time.substring(3, 5).toLong()
    }

    /**
     * The end becomes now and the begin is derived backward from it by the duration. Each is set
     * only when empty, so repeated binds never overwrite chosen times.
     */
    private fun createTimeWithEnd() {
        if (addTimeBean.endTime.isNullOrEmpty()) {
            addTimeBean.endTime = DateTime.now().toString("yyyy.MM.dd HH:mm")
        }
        if (addTimeBean.beginTime.isNullOrEmpty()) {
            addTimeBean.beginTime =
                TimeUtils.getBeginTime(
                    addTimeBean.endTime,
                    addTimeBean.time
                )
        }
    }

    /**
     * The begin becomes now and the end is derived forward by the duration, again only when each
     * is empty.
     */
    private fun createTimeWithBegin() {
        if (addTimeBean.beginTime.isNullOrEmpty()) {
            addTimeBean.beginTime = DateTime.now().toString("yyyy.MM.dd HH:mm")
        }
        if (addTimeBean.endTime.isEmpty()) {
            addTimeBean.endTime =
                TimeUtils.getEndTime(
                    addTimeBean.beginTime,
                    addTimeBean.time
                )
        }
    }

    /**
     * 选择时间
     */
    fun showTimePicker(time: DateTime, isBegin: Boolean) {
        // timeNew is reassigned first with the picked date and then with the picked time, so both
        // dialogs build one value.
        var timeNew = time
        // The DatePickerDialog month is zero-based while Joda's is one-based, so March,
        // monthOfYear 3, opens as month 2. No date-set callback is given, because the buttons
        // below read the picker directly.
        val dialog = DatePickerDialog(
            mContext, null,
            timeNew.year, timeNew.monthOfYear - 1, timeNew.dayOfMonth
        )
        // A begin date cannot go past the stored end date, and an end date cannot come before the
        // stored begin date. Stored strings must match TimeUtils.FORMAT, or parse throws.
        if (isBegin) {
            if (!addTimeBean.endTime.isNullOrEmpty()) {
                dialog.datePicker.maxDate =
                    DateTime.parse(
                        addTimeBean.endTime,
                        DateTimeFormat.forPattern(TimeUtils.FORMAT)
                    ).millis
            }
        } else {
            if (!addTimeBean.beginTime.isNullOrEmpty()) {
                dialog.datePicker.minDate =
                    DateTime.parse(
                        addTimeBean.beginTime,
                        DateTimeFormat.forPattern(TimeUtils.FORMAT)
                    ).millis
            }
        }
        // The same listener serves both buttons. Only the positive button goes on to the time
        // dialog, and the negative one just dismisses.
        val listener = DialogInterface.OnClickListener { di, i ->
            di.dismiss()
            when (i) {
                DialogInterface.BUTTON_POSITIVE -> {
                    val datePicker = (di as DatePickerDialog).datePicker
                    // One is added back to the month, so picker month 2 returns to March.
                    timeNew = timeNew.withYear(datePicker.year)
                        .withMonthOfYear(datePicker.month + 1)
                        .withDayOfMonth(datePicker.dayOfMonth)
                    // The time dialog opens at timeNew's hour and minute in 24-hour mode.
                    val picker = TimePickerDialog(
                        mContext, object : TimePickerDialog.OnTimeSetListener {
                            override fun onTimeSet(
                                view: TimePicker?,
                                hourOfDay: Int,
                                minute: Int
                            ) {
                                // Seconds and milliseconds are zeroed so the chosen moment
                                // compares cleanly with the minute-precision stored strings.
                                timeNew =
                                    timeNew.withHourOfDay(hourOfDay).withMinuteOfHour(minute)
                                        .withSecondOfMinute(0).withMillisOfSecond(0)
                                if (isBegin) {
                                    // A begin later than the stored end is refused with a toast.
                                    // The return leaves the model unchanged and skips the refresh.
                                    if (!addTimeBean.endTime.isNullOrEmpty() && TimeUtils.getTimeStamp(
                                            addTimeBean.endTime
                                        ) < timeNew.millis
                                    ) {
                                        ToastUtils.showToast("开始时间不能大于结束时间")
                                        return
                                    }
                                    // If TimeUtils.isRangeTime rejects the pair, the begin is not
                                    // stored and a toast is shown. The code still goes on to
                                    // recompute the duration and refresh from the unchanged
                                    // values.
                                    if (TimeUtils.isRangeTime(
                                            timeNew.toString(TimeUtils.FORMAT),
                                            addTimeBean.endTime
                                        )
                                    ) {
                                        addTimeBean.beginTime =
                                            timeNew.toString(TimeUtils.FORMAT)
                                    } else {
                                        ToastUtils.showToast("开始时间与结束时间之差不能超过100小时")
                                    }
                                } else {
                                    // This mirrors the begin case: an end earlier than the stored
                                    // begin is refused and returns without refreshing.
                                    if (!addTimeBean.beginTime.isNullOrEmpty() && TimeUtils.getTimeStamp(
                                            addTimeBean.beginTime
                                        ) > timeNew.millis
                                    ) {
                                        ToastUtils.showToast("结束时间不能小于开始时间")
                                        return
                                    }
                                    if (TimeUtils.isRangeTime(
                                            addTimeBean.beginTime,
                                            timeNew.toString(TimeUtils.FORMAT)
                                        )
                                    ) {
                                        addTimeBean.endTime =
                                            timeNew.toString(TimeUtils.FORMAT)
                                    } else {
                                        ToastUtils.showToast("开始时间与结束时间之差不能超过100小时")
                                    }
                                }

                                // Once both times are set, the duration is rebuilt from their
                                // range, so it follows the picked times rather than the typed hour
                                // and minute.
                                if (addTimeBean.beginTime.length > 0 && addTimeBean.endTime.length > 0) {
                                    addTimeBean.time =
                                        TimeUtils.formatOffsetTime(
                                            TimeUtils.rangeTimes(
                                                addTimeBean.beginTime,
                                                addTimeBean.endTime
                                            )
                                        )
                                }

                                // This refresh runs from a dialog callback rather than a focus
                                // change, so no isComputingLayout check is made.
                                notifyDataSetChanged()
                            }

                        },
                        timeNew.hourOfDay,
                        timeNew.minuteOfHour,
                        true
                    )
                    picker.setMessage("请选择时间")
                    picker.show()
                }
            }
        }
        // Both buttons share the listener above, which branches on the button constant it
        // receives.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", listener)
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", listener)
        dialog.setMessage("请选择日期")
        dialog.show()
    }
}
