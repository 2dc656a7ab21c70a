/*
 * Backs a screen for adding or editing one time record, made of a start time, an end time, a
 * duration in hours and minutes, an optional project/stage/task link, a category and a
 * description. initView fills the state from the intent, choosing add or edit mode by the
 * EDIT_MODE extra, and then wires the listeners. Start and end are kept as "yyyy.MM.dd HH:mm:ss"
 * strings in startTime and endTime, with dashes from callers turned into dots. Changing the
 * duration fields moves the end time, while picking a new start or end recomputes the duration
 * through updateWorkHour. On submit, an EditTimeBean goes to the presenter, and its callbacks
 * either show the category dialog or close the screen with RESULT_OK.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.time

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import com.sysator.cicada.GestureDetectorHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.cooperate.activity.createfinance.SelectTypeDialog
import com.sysator.cicada.cooperate.entity.EditTimeBean
import com.sysator.cicada.time.ResponseTaskBean
import com.sysator.cicada.tools.finance.single.SingleItemBean
import com.sysator.cicada.utils.SoftKeyBoardStateWatcher
import com.sysator.cicada.utils.TimeHourFilter
import com.sysator.cicada.utils.TimeMinuteFilter
import com.sysator.cicada.utils.TimeTransformationUtils
import com.sysator.cicada.utils.TimeUtils
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.singleClick
import com.sysator.cicada.openInputMethod
import com.sysator.cicada.getKeyString
import kotlinx.android.synthetic.main.activity_coop_edit_time.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class EditTimeActivity : PresenterActivity<EditTimePresenter>(), EditTimeContract.View {

    /**
     * When true, the add-mode screen hides the whole link section, so the project/stage/task link
     * is not shown and cannot be opened.
     */
    private val fromTask by lazy { intent.getBooleanExtra(FROM_TASK, false) }

    /**
     * Passed unchanged to presenter.addWorkTimer. It is only used when adding a record, not when
     * editing.
     */
    private val saveManual by lazy { intent.getBooleanExtra(SAVE_MANUAL, false) }

    /**
     * Set to true when a start or end time is accepted, when the description text changes, or when
     * a category is picked.
     */
    var changeFlag: Boolean = false

    /**
     * The three formatters use the default locale. Only sdf ("yyyy.MM.dd HH:mm:ss") is used in the
     * code shown, and it is the layout every time string in this screen must follow.
     */
    val sdfDate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    val sdfHour = SimpleDateFormat("HH:mm", Locale.getDefault())
    val sdf = SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.getDefault())

    var startTime: String? = null
    var endTime: String? = null
    /**
     * Duration string. It starts as the WORK_TIME extra in add mode, or as secondToHM of the
     * stored seconds in edit mode, and the focus listeners and updateWorkHour update it
     * afterwards.
     */
    private var workTime: String? = null
    private var isEdit = false
    var projectName: String? = null
    var projectId: String? = null
    private var selectedCategory: SingleItemBean? = null

    var stageId: String? = null
    var stageName: String? = null
    var taskId: String? = null
    var taskName: String? = null
    private var timeInfo: ResponseTaskBean? = null

    /**
     * Defaults to true. When false, the delete action keeps the project and clears only the stage
     * and task.
     */
    val canChangeProject by lazy { intent.getBooleanExtra(CAN_CHANGE_PROJECT, true) }

    private val gestureDetectorHolder by lazy {
        GestureDetectorHolder(this).apply {
            closeWhenScroll = true
        }
    }

    /**
     * If the gesture holder returns false, the event is swallowed and does not reach any child
     * view.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (!gestureDetectorHolder.dispatchMotionEvent(
                ev,
                iftActionLeft,
                iftActionRight
            )  // 用于手势关闭activity
        ) {
            return false
        }

        return super.dispatchTouchEvent(ev)
    }

    override fun initView() {

        isEdit = intent.getBooleanExtra(EDIT_MODE, false)

        iftActionLeft.apply {
            setIcon(0, 14, R.string.icon_close)
            singleClick {
                onBackPressed()
            }
        }
        // The extra filters are appended to the existing ones, so any length or input filters
        // already set on the fields stay in effect.
        tvHour.filters = tvHour.filters.plus(TimeHourFilter())
        tvMinute.filters = tvMinute.filters.plus(TimeMinuteFilter())
        tvHour.singleClick {
            // While unfocused the fields use TYPE_NULL, so the keyboard only appears after a click
            // switches them to numeric input.
            this.tvHour.inputType = InputType.TYPE_NUMBER_FLAG_DECIMAL
            this.tvHour.openInputMethod()
        }
        // 软键盘监听
        val sb = SoftKeyBoardStateWatcher(findViewById<View>(R.id.activityRoot))
        sb.addSoftKeyboardStateListener(object :
            SoftKeyBoardStateWatcher.SoftKeyboardStateListener {
            override fun onSoftKeyboardOpened(keyboardHeightInPx: Int) {}


            // Clearing focus when the keyboard closes fires the focus listeners below, so the
            // duration is committed even if the user never taps elsewhere.
            override fun onSoftKeyboardClosed() {
                if (tvHour.hasFocus()) {
                    tvHour.clearFocus()
                }
                if (tvMinute.hasFocus()) {
                    tvMinute.clearFocus()
                }
            }
        })

        // On losing focus, the hour text is normalised to two digits, with empty becoming "01" and
        // "5" becoming "05". It is then merged into workTime, and the end time is recomputed from
        // the start time.
        tvHour.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                tvHour.setSelection(tvHour.length())
            } else {
                this.tvHour.inputType = InputType.TYPE_NULL
                var s = (v as EditText).getText().toString()
                if (s.isEmpty()) {
                    tvHour.setText("01")
                    s = "01"
                }
                if (s.length == 1) {
                    s = "0$s"
                    tvHour.setText(s)
                }
                // If workTime has not been set yet, it is seeded with "00:00:00".
                workTime = TimeUtils.addHourTime(workTime ?: "00:00:00", s)
                // A zero hour combined with a "00" minute part would give an empty duration, so
                // one minute is added and the minute field shows "01".
                if (s == "00") {
                    val split = workTime?.split(":")?.takeIf {
                        it.size == 3
                    }

                    val min = split?.get(1)
                    if (min == "00") {
                        workTime =
                            TimeUtils.addMinuteTime(
                                workTime ?: "00:00:00", "01")
                        ToastUtils.showToast("工作时长需大于1分钟")
                        tvMinute.setText("01")
                    }
                }

                if (!startTime.isNullOrBlank()) {
                    try {
                        // Any parse failure, such as a start string that is not 19 characters
                        // long, lands in the catch block and leaves endTime unchanged.
                        val startDate: Date = sdf.parse(startTime!!)!!

                        val split1 = workTime?.split(":")
                        if (split1?.size == 3) {
                            // The end is the start plus the duration, added in milliseconds. For
                            // example, a start of 09:30:00 plus workTime "01:15:00" gives 09:30 +
                            // 4,500,000 ms, which is 10:45:00.
                            val hour = split1[0].toInt() * 3600 * 1000
                            val min = split1[1].toInt() * 60 * 1000
                            val sec = split1[2].toInt() * 1000
                            endTime = sdf.format(Date(startDate.time + hour + min + sec))
                        }
                        // The end label shows the time without seconds. A string that is not 19
                        // characters long shows as empty.
                        tvEndTimeValue.text = endTime?.takeIf { it.length == 19 }
                            ?.substring(0, 16)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }




        tvMinute.singleClick {
            this.tvMinute.inputType = InputType.TYPE_NUMBER_FLAG_DECIMAL
            this.tvMinute.openInputMethod()
        }
        // The minute field follows the same steps as the hour field: pad to two digits, guard
        // against a zero duration, merge into workTime, and recompute the end time.
        tvMinute.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                tvMinute.setSelection(tvMinute.length())
            } else {
                this.tvMinute.inputType = InputType.TYPE_NULL
                var s = (v as EditText).getText().toString()

                if (s.isEmpty()) {
                    tvMinute.setText("01")
                    s = "01"
                }
                if (s.length == 1) {
                    s = "0$s"
                    tvMinute.setText(s)
                }
                val i = s.toInt()
                // A zero minute is only replaced by "01" when workTime splits into exactly two
                // parts and its hour part is "0" or "00". With any other shape of workTime, the
                // zero stays.
                if (i == 0) {
                    val split = workTime?.split(":")?.takeIf {
                        it.size == 2
                    }

                    val hour = split?.get(0)
                    if (hour == "0") {
                        s = "01"
                        ToastUtils.showToast("工作时长需大于1分钟")
                        tvMinute.setText("01")
                    } else {
                        val split1 = workTime?.split(":")?.takeIf {
                            it.size == 2
                        }

                        val hour = split1?.get(0)
                        if (hour == "00") {
                            s = "01"
                            ToastUtils.showToast("工作时长需大于1分钟")
                            tvMinute.setText("01")
                        }
                    }
                }


                workTime = TimeUtils.addMinuteTime(
                    workTime ?: "00:00:00",
                    s
                )

                if (!startTime.isNullOrBlank()) {
                    try {
                        val startDate: Date = sdf.parse(startTime!!)!!

                        val split1 = workTime?.split(":")
                        if (split1?.size == 3) {
                            val hour = split1[0].toInt() * 3600 * 1000
                            val min = split1[1].toInt() * 60 * 1000
                            val sec = split1[2].toInt() * 1000
                            endTime = sdf.format(Date(startDate.time + hour + min + sec))
                        }
                        tvEndTimeValue.text = endTime?.takeIf { it.length == 19 }
                            ?.substring(0, 16)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }


            }


        }


        // In add mode every value comes from the extras. Missing start or end times fall back to
        // now, and to now plus one minute through TimeUtils.addMinuteTime.
        if (!isEdit) {
            // intent信息
            startTime = intent.getStringExtra(START_TIME)
                ?.replace("-", ".")
                ?: sdf.format(Date()).substring(0, 16)
            endTime = intent.getStringExtra(END_TIME)?.replace("-", ".")
                ?: TimeUtils.addMinuteTime(startTime!!, "01")

            workTime = intent.getStringExtra(WORK_TIME)
            projectId = intent.getStringExtra(PROJECT_ID)
            projectName = intent.getStringExtra(PROJECT_NAME)
            stageId = intent.getStringExtra(STAGE_ID)
            stageName = intent.getStringExtra(STAGE_NAME)
            taskId = intent.getStringExtra(TASK_ID)
            taskName = intent.getStringExtra(TASK_NAME)

            iftTitle.text = "添加计时"

            tvStartTimeValue.text = reformatTime2yyyyMMddHHmm(startTime)
            tvEndTimeValue.text = reformatTime2yyyyMMddHHmm(endTime)
            // The duration fields read characters 0–1 as hours and 3–4 as minutes, which assumes
            // workTime starts with "HH:mm". A null workTime leaves both fields empty.
            tvHour.setText(workTime?.subSequence(0, 2))
            tvMinute.setText(workTime?.subSequence(3, 5))
            tvStartTimeKey.text = getString(R.string.timer_start_time_flag).getKeyString(false)
            tvEndTimeKey.text = getString(R.string.timer_end_time_flag).getKeyString(false)

            if (!fromTask) {
                updateLinkInfo()
            } else {
                clLink.visibility = View.GONE
                tvLinkKey.visibility = View.GONE
                dividerLink.visibility = View.GONE
            }
        } else {
            // In edit mode every value comes from the parcelled record, and the link section is
            // always shown, whatever fromTask says.
            timeInfo = intent.getParcelableExtra(TIME_INFO)

            iftTitle.text = "编辑计时"

            startTime = timeInfo?.beginTime?.replace("-", ".")
                ?: sdf.format(Date())
            endTime = timeInfo?.endTime?.replace("-", ".")
                ?: TimeUtils.addMinuteTime(startTime!!, "01")

            tvStartTimeValue.text = reformatTime2yyyyMMddHHmm((timeInfo?.beginTime ?: startTime))
            tvEndTimeValue.text = reformatTime2yyyyMMddHHmm(timeInfo?.endTime)
            // The record stores its duration in seconds, and a missing value is treated as zero
            // before conversion.
            workTime = TimeTransformationUtils.secondToHM((timeInfo?.workHour ?: 0L).toString())
            tvHour.setText(workTime?.subSequence(0, 2))
            tvMinute.setText(workTime?.subSequence(3, 5))

            tvStartTimeKey.text = getString(R.string.timer_start_time_flag).getKeyString(false)
            tvEndTimeKey.text = getString(R.string.timer_end_time_flag).getKeyString(false)
            projectId = timeInfo?.projectId
            projectName = timeInfo?.projectName
            stageId = timeInfo?.stageId
            stageName = timeInfo?.stageName
            taskId = timeInfo?.taskId
            taskName = timeInfo?.taskName

            updateLinkInfo()

            etWorkContent.setText(timeInfo?.description ?: "")

            // A category is only restored when the record has an id. The name falls back to an
            // empty string.
            selectedCategory = if (timeInfo?.categoryId != null) {
                SingleItemBean(
                    timeInfo?.categoryId!!,
                    timeInfo?.categoryName ?: ""
                )
            } else {
                null
            }

            tvTypeValue.text = timeInfo?.categoryName ?: ""


        }



        // The date picker opens on today's date. In its callback it opens a time picker, and the
        // combined value is stored with seconds set to 0. DatePicker months are zero-based, which
        // is the same numbering Calendar.set uses, so no shift is needed.
        tvStartTimeValue.singleClick {
            val calendar = Calendar.getInstance()
            DatePickerDialog(this, { _, year, month, day ->
                TimePickerDialog(this, { _, hour, minute ->
                    calendar.set(year, month, day, hour, minute, 0)
                    val time = sdf.format(calendar.time)
                    // A new start time is accepted only if it is strictly before the current end
                    // time. If it is not, the whole choice is dropped without any message.
                    if (checkValidTime(time, endTime)) {
                        startTime = time
                        tvStartTimeValue.text = reformatTime2yyyyMMddHHmm(time)
                        updateWorkHour()
                        changeFlag = true
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show()
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
        }

        tvEndTimeValue.singleClick {
            val calendar = Calendar.getInstance()
            DatePickerDialog(this, { _, year, month, day ->
                TimePickerDialog(this, { _, hour, minute ->
                    calendar.set(year, month, day, hour, minute, 0)
                    val time = sdf.format(calendar.time)
                    // The end time is checked the same way, against the current start time.
                    if (checkValidTime(startTime, time)) {
                        endTime = time
                        tvEndTimeValue.text = reformatTime2yyyyMMddHHmm(time)
                        updateWorkHour()
                        changeFlag = true
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show()
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
        }

        tvLinkKey.singleClick {
            updateLinkInfo()
        }

        // The link is cleared from the bottom up. The project is cleared only when it may be
        // changed, while the stage and task are always cleared.
        iftDelete.singleClick {
            if (canChangeProject) {
                projectId = null
                projectName = null
            }

            // The toast only appears when the project is locked and there was no stage or task
            // left to clear.
            if (!canChangeProject && stageId == null && taskId == null) {
                ToastUtils.showToast(
                    "项目内添加计时，仅能关联到此项目及此项目所属的阶段和任务，点击删除则仅清空任务和阶段信息",
                    true
                )
            }

            stageId = null
            stageName = null
            taskId = null
            taskName = null

            updateLinkInfo()
        }


        etWorkContent.singleClick {
            this.etWorkContent.openInputMethod()
        }
        etWorkContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                changeFlag = true
            }

        })

        // The categories are loaded on every tap. The dialog opens later, in
        // onTimerCategoryLoaded.
        tvTypeValue.singleClick {
            presenter.loadTimerCategory()
        }


        btnSubmit.singleClick {

            val editTimeBean = EditTimeBean()

            // Seconds are set to zero before sending. For example, a start of 09:30:45 and an end
            // of 10:45:12 become 09:30:00 and 10:45:00, so workHour is 4500.
            val startTime = resetTimeSecond(startTime)

            val endTime = resetTimeSecond(endTime)

            // If either time is not 19 characters long, workHour stays at the bean's default.
            if (startTime.isNotBlank() && endTime.isNotBlank()) {
                val sdf = SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.getDefault())
                val startDate: Date = sdf.parse(startTime)!!
                val endDate: Date = sdf.parse(endTime)!!
                editTimeBean.workHour = (endDate.time - startDate.time) / 1000
            }

            // The dots are turned back into dashes in the outgoing times. For a blank time, the
            // replace leaves the empty string as it is.
            editTimeBean.beginTime = startTime.replace(".", "-")

            editTimeBean.endTime = endTime.replace(".", "-")

            editTimeBean.workContent = etWorkContent.text.toString()

            editTimeBean.projectId = this.projectId
            editTimeBean.stageId = this.stageId
            editTimeBean.taskId = this.taskId
            editTimeBean.categoryId = selectedCategory?.id


            // Editing sends the existing timingId through editTime. Adding uses addWorkTimer with
            // the saveManual flag.
            if (isEdit) {
                editTimeBean.timingId = timeInfo?.timingId
                presenter.editTime(editTimeBean)
            } else {
                presenter.addWorkTimer(
                    editTimeBean, saveManual
                )
            }
        }

    }


    /**
     * Sets characters 17–18, the seconds, to "00". Any input that is not exactly 19 characters
     * long, including null, returns "".
     */
    private fun resetTimeSecond(time: String?): String {
        val str = time?.takeIf {
            it.length == 19
        } ?: return ""

        return StringBuilder(str)
            .replace(17, 19, "00").toString()
    }

    /**
     * Both times must parse with the dotted layout. If either is null or blank, the check passes,
     * so a choice is only refused when both are present and the end is not after the start.
     */
    fun checkValidTime(startTime: String?, endTime: String?): Boolean {
        if (!startTime.isNullOrBlank() && !endTime.isNullOrBlank()) {
            val sdf = SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.getDefault())
            val startDate: Date = sdf.parse(startTime)!!
            val endDate: Date = sdf.parse(endTime)!!
            return endDate.time - startDate.time > 0
        } else {
            return true
        }
    }

    /**
     * Drops the ":ss" suffix, so "yyyy.MM.dd HH:mm:ss" becomes "yyyy.MM.dd HH:mm". Null, or any
     * other length, gives an empty string.
     */
    internal fun reformatTime2yyyyMMddHHmm(time: String?): String {
        return time?.takeIf {
            it.length == 19
        }?.substring(
            0, 16
        ) ?: ""
    }


    /**
     * Recomputes workTime from the whole seconds between startTime and endTime. For example,
     * 09:30:00 to 11:05:00 is 5700 seconds. The hour and minute fields are only rewritten when
     * secondToHM's result splits into exactly two parts.
     */
    fun updateWorkHour() {
        val startTime = this.startTime
        val endTime = this.endTime
        if (!startTime.isNullOrBlank() && !endTime.isNullOrBlank()) {
            val sdf = SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.getDefault())
            val startDate: Date = sdf.parse(startTime)!!
            val endDate: Date = sdf.parse(endTime)!!
            val millionSeconds = endDate.time - startDate.time
            this.workTime =
                TimeTransformationUtils.secondToHM((millionSeconds / 1000).toString())

            workTime?.split(":")?.takeIf { it.size == 2 }?.let {
                tvHour.setText(it[0])
                tvMinute.setText(it[1])
            }
        }
    }

    override fun createPresenter(): EditTimePresenter {
        return EditTimePresenter(
            this,
            EditTimeModule()
        )
    }

    override fun getContentViewLayoutId() = R.layout.activity_coop_edit_time

    /**
     * The dialog opens with the current category preselected. Choosing one replaces
     * selectedCategory and its label.
     */
    override fun onTimerCategoryLoaded(categories: ArrayList<SingleItemBean>) {
        val selectTypeDialog =
            SelectTypeDialog.newInstance("选择计时类型", categories, selectedCategory)

        selectTypeDialog.resultListener = {
            selectedCategory = it
            tvTypeValue.text = it.name
            changeFlag = true
        }

        selectTypeDialog.show(supportFragmentManager, SelectTypeDialog::class.java.simpleName)
    }


    /**
     * Both success callbacks report RESULT_OK to the caller before closing.
     */
    override fun onWorkTimeAddSuccess() {
        setResult(Activity.RESULT_OK)
        onBackPressed()
    }

    override fun onEditSuccess() {
        setResult(Activity.RESULT_OK)
        onBackPressed()
    }

    override fun showError(t: Throwable?) {
        super.showError(t)
    }


    /**
     * Shows the link as a chain: the project row needs a projectId, the stage row also needs a
     * stageId, and the task row also needs a taskId. A task without a stage is never shown.
     */
    fun updateLinkInfo() {
        if (projectId.isNullOrBlank()) {
            clLink.visibility = View.GONE
        } else {
            clLink.visibility = View.VISIBLE
            groupProject.visibility = View.VISIBLE
            tvProjectValue.text = projectName
            if (stageId.isNullOrBlank()) {
                groupStage.visibility = View.GONE
                groupTask.visibility = View.GONE
            } else {
                groupStage.visibility = View.VISIBLE
                tvStageValue.text = stageName

                if (taskId.isNullOrBlank()) {
                    groupTask.visibility = View.GONE
                } else {
                    groupTask.visibility = View.VISIBLE
                    tvTaskValue.text = taskName
                }
            }
        }

    }

    /**
     * These are the extra keys shared by the two builders and initView.
     */
    companion object {
        private const val START_TIME = "start_time"
        private const val END_TIME = "end_time"
        private const val WORK_TIME = "work_time"
        private const val PROJECT_ID = "project_id"
        private const val PROJECT_NAME = "project_name"
        private const val STAGE_ID = "stage_id"
        private const val STAGE_NAME = "stage_name"
        private const val TASK_ID = "task_id"
        private const val TASK_NAME = "task_name"
        private const val TIME_INFO = "time_info"
        private const val EDIT_MODE = "edit_mode"
        private const val CAN_CHANGE_PROJECT = "can_change_project" // 是否可以更改归属项目
        private const val FROM_TASK = "from_task" // 判定编辑时长是否从任务内编辑
        private const val SAVE_MANUAL = "save_manual"

        /**
         * 新增计时
         */
        fun buildIntent(
            context: Context,
            startTime: String,
            endTime: String,
            workTime: String,
            projectId: String = "",
            projectName: String = "",
            stageId: String = "",
            stageName: String = "",
            taskId: String = "",
            taskName: String = "",
            canChangeProject: Boolean = true,
            fromTask: Boolean = false,
            manualSave: Boolean = false
        ): Intent {
            // The builder always sets EDIT_MODE to false. Empty strings are the default link ids,
            // and updateLinkInfo treats them as absent.
            return Intent(context, EditTimeActivity::class.java)
                .putExtra(START_TIME, startTime)
                .putExtra(END_TIME, endTime)
                .putExtra(WORK_TIME, workTime)
                .putExtra(PROJECT_ID, projectId)
                .putExtra(PROJECT_NAME, projectName)
                .putExtra(STAGE_ID, stageId)
                .putExtra(STAGE_NAME, stageName)
                .putExtra(TASK_ID, taskId)
                .putExtra(TASK_NAME, taskName)
                .putExtra(EDIT_MODE, false)
                .putExtra(CAN_CHANGE_PROJECT, canChangeProject)
                .putExtra(FROM_TASK, fromTask)
                .putExtra(SAVE_MANUAL, manualSave)
        }

        /**
         * 编辑计时
         */
        fun buildEditIntent(
            context: Context,
            timeInfo: ResponseTaskBean,
            canChangeProject: Boolean = true
        ): Intent {
            // Only the record, the edit flag and the project-change rule are passed. Every other
            // value is read from the record in initView.
            return Intent(context, EditTimeActivity::class.java)
                .putExtra(EDIT_MODE, true)
                .putExtra(TIME_INFO, timeInfo)
                .putExtra(CAN_CHANGE_PROJECT, canChangeProject)

        }
    }
}
