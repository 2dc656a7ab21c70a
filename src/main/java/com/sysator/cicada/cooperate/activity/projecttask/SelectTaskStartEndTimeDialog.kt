/*
 * Shows a dialog that collects a task's end date and, optionally, a start date and clock times,
 * then hands them back in a Bundle. Two tabs choose between "end only" and "start and end", and a
 * switch shows or hides the clock-time rows. initView seeds the labels and the startTime/endTime
 * fields from the fragment arguments. The pickers update the labels and those fields, and the
 * confirm button validates them before passing the result to the listener. Tab state is held in
 * the tab views' isSelected flag, and setSwitchStatus reads it, so the tab must be set before the
 * switch's visibility is applied.
 */
package com.sysator.cicada.cooperate.activity.projecttask

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.Group
import com.sysator.cicada.R
import com.sysator.cicada.base.PresenterDialogFragment
import com.sysator.cicada.cooperate.dialog.SelectDateDialog
import com.sysator.cicada.cooperate.dialog.SelectTimeDialog
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.iconfont.IconFontTextView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Built on PresenterDialogFragment: the layout comes from getLayoutId and all wiring happens in
 * initView, which reads views through requireView() and so runs only once the view exists.
 */
class SelectTaskStartEndTimeDialog : PresenterDialogFragment() {

    companion object{

        const val START_DATE = "start_date"
        const val START_TIME = "start_time"
        const val END_DATE = "end_date"
        const val END_TIME = "end_time"

        /**
         * Any of the four values may be null. A null is stored as null, so the matching label
         * stays empty and getInitMode/getInitSwitchStatus treat it as absent.
         */
        fun newInstance(startDate: String?, startTime : String?, endDate: String?, endTime: String?): SelectTaskStartEndTimeDialog {
            val bundle = Bundle()
            bundle.putString(START_DATE, startDate)
            bundle.putString(START_TIME, startTime)
            bundle.putString(END_DATE, endDate)
            bundle.putString(END_TIME, endTime)
            return SelectTaskStartEndTimeDialog().apply {
                arguments = bundle
            }
        }
    }

    /**
     * Receives the result Bundle once, on a confirm that passes validation; while it is null,
     * confirm only dismisses.
     */
    private var block : ((Bundle) -> Unit?)? = null

    /**
     * Only the clock part of these Dates is used, always through resultFormatter. Their day part
     * (1970-01-01 when parsed from a label, today when picked) never reaches the result.
     */
    private var startTime: Date? = null
    private var endTime: Date? = null

    private val sdfDateFormatter by lazy {
        SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    }

    private val sdfTimeFormatter by lazy {
        SimpleDateFormat("HH:mm", Locale.getDefault())
    }

    /**
     * Returned times carry seconds, and those are always zero here. A picked 9:05 comes out as
     * "09:05:00", and a parsed "09:05" does too.
     */
    private val resultFormatter by lazy {
        SimpleDateFormat("HH:mm:ss", Locale.getDefault())
    }

    /**
     * Joins a date label with a resultFormatter time so that start and end can be compared as full
     * instants.
     */
    private val checkParser by lazy {
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    }

    override fun getLayoutId(): Int = R.layout.fragment_coop_select_start_end_time

    override fun initView() {
        requireView().findViewById<TextView>(R.id.tvTitle).apply {
            text = "任务时间"
        }
        requireView().findViewById<IconFontTextView>(R.id.iftClose).singleClick {
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.tabOnlyEndTime).singleClick {
            selectTab(false)
        }
        requireView().findViewById<TextView>(R.id.tabStartAndEndTime).singleClick {
            selectTab(true)
        }
        // This has to run before setSwitchStatus below, because setSwitchStatus picks the
        // start-time visibility from the tab's isSelected flag.
        selectTab(getInitMode())
        requireView().findViewById<SwitchCompat>(R.id.switcherSetDetailTime).apply {
            // The checked state is set before the listener is attached, so no callback fires here.
            // The visibility is therefore applied by hand just below.
            isChecked = getInitSwitchStatus()
        }
        requireView().findViewById<SwitchCompat>(R.id.switcherSetDetailTime).setOnCheckedChangeListener { _, isChecked ->
            setSwitchStatus(isChecked)
        }
        requireView().findViewById<SwitchCompat>(R.id.switcherSetDetailTime).apply {
            setSwitchStatus(isChecked)
        }

        requireView().findViewById<TextView>(R.id.tvStartDateValue).apply {
            text = arguments?.getString(START_DATE)
        }
        requireView().findViewById<TextView>(R.id.tvStartTimeValue).apply {
            // Incoming times are cut to HH:mm for display. For example, "09:30:00" shows as
            // "09:30", and anything shorter than five characters leaves the label empty.
            text = arguments?.getString(START_TIME)?.let {
                if (it.length >= 5) it.subSequence(0, 5)
                else return@let null
            }
        }
        requireView().findViewById<TextView>(R.id.tvEndDateValue).apply {
            text = arguments?.getString(END_DATE)
        }
        requireView().findViewById<TextView>(R.id.tvEndTimeValue).apply {
            text = arguments?.getString(END_TIME)?.let {
                if (it.length >= 5) it.subSequence(0, 5)
                else return@let null
            }
        }

        // Parsing the shown text back into the fields lets an unchanged preset time pass confirm
        // without reopening a picker. SimpleDateFormat.parse throws ParseException if the text
        // does not begin with an HH:mm value.
        requireView().findViewById<TextView>(R.id.tvStartTimeValue).apply {
            if (!text.isNullOrBlank()) {
                startTime = sdfTimeFormatter.parse(text.toString())
            }
        }
        requireView().findViewById<TextView>(R.id.tvEndTimeValue).apply {
            if (!text.isNullOrBlank()) {
                endTime = sdfTimeFormatter.parse(text.toString())
            }
        }

        // The title and the value label of each row open the same picker.
        requireView().findViewById<TextView>(R.id.tvStartDateValue).singleClick {
            showSelectStartDateDialog()
        }
        requireView().findViewById<TextView>(R.id.tvStartDateTitle).singleClick {
            showSelectStartDateDialog()
        }
        requireView().findViewById<TextView>(R.id.tvEndDateValue).singleClick {
            showSelectEndDateDialog()
        }
        requireView().findViewById<TextView>(R.id.tvEndDateTitle).singleClick {
            showSelectEndDateDialog()
        }
        requireView().findViewById<TextView>(R.id.tvStartTimeValue).singleClick {
            showSelectStartTimeDialog()
        }
        requireView().findViewById<TextView>(R.id.tvStarTimeTitle).singleClick {
            showSelectStartTimeDialog()
        }
        requireView().findViewById<TextView>(R.id.tvEndTimeValue).singleClick {
            showSelectEndTimeDialog()
        }
        requireView().findViewById<TextView>(R.id.tvEndimeTitle).singleClick {
            showSelectEndTimeDialog()
        }

        requireView().findViewById<Button>(R.id.btnCancel).singleClick {
            dismiss()
        }

        // Checks run in order: end date, then end time if the switch is on, then the start checks
        // in the two-date tab. The first failure shows a toast and keeps the dialog open. The
        // result keys are literals equal to the companion constants.
        requireView().findViewById<Button>(R.id.btnConfirm).singleClick {
            val bundle = Bundle()
            // The end date is read from the label, not from a field, because the date pickers only
            // write label text.
            if (requireView().findViewById<TextView>(R.id.tvEndDateValue).text.isNullOrBlank()) {
                ToastUtils.showToast("请选择截止日期")
                return@singleClick
            } else {
                bundle.putString("end_date", requireView().findViewById<TextView>(R.id.tvEndDateValue).text.toString())
            }
            val isEnableDetail = requireView().findViewById<SwitchCompat>(R.id.switcherSetDetailTime).isChecked
            if (isEnableDetail) {
                if (endTime == null){
                    ToastUtils.showToast("请选择截止时间")
                    return@singleClick
                }
                bundle.putString("end_time", resultFormatter.format(endTime!!))
            }

                // In the end-only tab the result holds only end_date and, with the switch on,
                // end_time. Any start values are neither checked nor returned.
                if (requireView().findViewById<TextView>(R.id.tabStartAndEndTime).isSelected == true) {
                    if (requireView().findViewById<TextView>(R.id.tvStartDateValue).text.isNullOrBlank()) {
                        ToastUtils.showToast("请选择开始日期")
                        return@singleClick
                    }
                    val startDateString = requireView().findViewById<TextView>(R.id.tvStartDateValue).text.toString()
                    val endDateString = requireView().findViewById<TextView>(R.id.tvEndDateValue).text.toString()
                    if (isEnableDetail) {
                        if (startTime == null || endTime == null) {
                            ToastUtils.showToast("请选择时间")
                            return@singleClick
                        }
                        val startDateStringDetail =
                            "$startDateString ${resultFormatter.format(startTime!!)}"
                        val endDateStringDetail =
                            "$endDateString ${resultFormatter.format(endTime!!)}"
                        // after() is strict, so equal start and end instants pass. For example,
                        // start 10:00:00 and end 09:00:00 on the same day gives after == true, and
                        // confirm is rejected.
                        if (checkParser.parse(startDateStringDetail)
                                ?.after(checkParser.parse(endDateStringDetail)) == true
                        ) {
                            ToastUtils.showToast("开始时间不应晚于结束时间")
                            return@singleClick
                        }
                    } else {
                        // Without clock times only the days are compared, so a start and end on
                        // the same day pass.
                        if (sdfDateFormatter.parse(startDateString)
                                ?.after(sdfDateFormatter.parse(endDateString)) == true
                        ) {
                            ToastUtils.showToast("开始时间不应晚于结束时间")
                            return@singleClick
                        }
                    }
                    bundle.putString("start_date", requireView().findViewById<TextView>(R.id.tvStartDateValue).text?.toString())
                    if (isEnableDetail) {
                        if (startTime == null){
                            ToastUtils.showToast("请选择开始时间")
                            return@singleClick
                        }
                        bundle.putString("start_time", resultFormatter.format(startTime!!))
                    }
                }
            // The callback runs before dismiss, while the views are still attached.
            block?.invoke(bundle)

            dismiss()
        }
    }

    /**
     * The picker always opens at "00:00", whatever time is shown. Its result builds a Date on
     * today's Calendar with the chosen hour and minute and seconds set to 0, stores it in endTime
     * and shows it as HH:mm.
     */
    private fun showSelectEndTimeDialog() {
        SelectTimeDialog.newInstance(
            "00:00",
            "选择截止时间"
        ).apply {
            resultListener = { h, m ->
                endTime = Calendar.getInstance().apply {
                    set(Calendar.HOUR_OF_DAY, h)
                    set(Calendar.MINUTE, m)
                    set(Calendar.SECOND, 0)
                }.time
                this@SelectTaskStartEndTimeDialog.requireView().findViewById<TextView>(R.id.tvEndTimeValue).apply {
                    text = sdfTimeFormatter.format(endTime!!)
                }
            }
        }.show(
            childFragmentManager, SelectTimeDialog::class.java.simpleName
        )
    }

    /**
     * Works the same way as the end-time picker, but writes startTime and the start-time label.
     */
    private fun showSelectStartTimeDialog() {
        SelectTimeDialog.newInstance(
            "00:00",
            "选择开始时间"
        ).apply {
            resultListener = { h, m ->
                startTime = Calendar.getInstance().apply {
                    set(Calendar.HOUR_OF_DAY, h)
                    set(Calendar.MINUTE, m)
                    set(Calendar.SECOND, 0)
                }.time
                this@SelectTaskStartEndTimeDialog.requireView().findViewById<TextView>(R.id.tvStartTimeValue).apply {
                    text = sdfTimeFormatter.format(startTime!!)
                }
            }
        }.show(
            childFragmentManager, SelectTimeDialog::class.java.simpleName
        )
    }

    /**
     * The picker starts on the current end-date label, or on today when the label is blank, and is
     * limited to 1970-01-01 through 2050-12-31.
     */
    private fun showSelectEndDateDialog() {
        val defaultTime = Calendar.getInstance()
        val currentEndDate =
            if (requireView().findViewById<TextView>(R.id.tvEndDateValue).text.isNullOrBlank())
                sdfDateFormatter.format(defaultTime.time)
            else requireView().findViewById<TextView>(R.id.tvEndDateValue).text.toString()

        SelectDateDialog.newInstance(
            "1970-01-01", "2050-12-31", currentEndDate, "选择截止日期"
        ).apply {
            // The picker's month is 1-based and Calendar.MONTH is 0-based, so m = 3 becomes 2,
            // which is March. Only the label is updated; confirm reads it from there.
            resultListener = { y, m, d ->
                Calendar.getInstance().apply {
                    set(Calendar.YEAR, y)
                    set(Calendar.MONTH, m - 1)
                    set(Calendar.DAY_OF_MONTH, d)
                }.run {
                    this@SelectTaskStartEndTimeDialog.requireView().findViewById<TextView>(R.id.tvEndDateValue).apply {
                        text = sdfDateFormatter.format(time)
                    }
                }
            }
        }.show(
            childFragmentManager, SelectDateDialog::class.java.simpleName
        )
    }

    /**
     * Works the same way as the end-date picker, but starts from and writes the start-date label.
     */
    private fun showSelectStartDateDialog() {
        val defaultTime = Calendar.getInstance()
        val currentStartDate =
            if (requireView().findViewById<TextView>(R.id.tvStartDateValue).text.isNullOrBlank())
                sdfDateFormatter.format(defaultTime.time)
            else requireView().findViewById<TextView>(R.id.tvStartDateValue).text.toString()
        SelectDateDialog.newInstance(
            "1970-01-01", "2050-12-31", currentStartDate,"选择开始日期"
        ).apply {
            resultListener = { y, m, d ->
                Calendar.getInstance().apply {
                    set(Calendar.YEAR, y)
                    set(Calendar.MONTH, m - 1)
                    set(Calendar.DAY_OF_MONTH, d)
                }.run {
                    this@SelectTaskStartEndTimeDialog.requireView().findViewById<TextView>(R.id.tvStartDateValue).apply {
                        text = sdfDateFormatter.format(time)
                    }
                }
            }
        }.show(
            childFragmentManager, SelectDateDialog::class.java.simpleName
        )
    }

    /**
     * Replaces any earlier listener. Set it before the user confirms, or the result is dropped.
     */
    fun setResultListener(block : (Bundle) -> Unit?) {
        this.block = block
    }

    /**
     * true selects the start-and-end tab and shows the start-date rows. The start-time rows appear
     * only if the switch is already on. false hides both start groups. The end-time group is never
     * touched here.
     */
    private fun selectTab(isSelected: Boolean) {
        if (isSelected) {
            requireView().findViewById<TextView>(R.id.tabStartAndEndTime).apply {
                this.isSelected = true
            }
            requireView().findViewById<TextView>(R.id.tabOnlyEndTime).apply {
                this.isSelected = false
            }
            requireView().findViewById<Group>(R.id.groupStartDate).apply {
                visibility = View.VISIBLE
            }
            if (requireView().findViewById<SwitchCompat>(R.id.switcherSetDetailTime).isChecked) {
                requireView().findViewById<Group>(R.id.groupStartTime).apply {
                    visibility = View.VISIBLE
                }
            }
        } else {
            requireView().findViewById<TextView>(R.id.tabStartAndEndTime).apply {
                this.isSelected = false
            }
            requireView().findViewById<TextView>(R.id.tabOnlyEndTime).apply {
                this.isSelected = true
            }
            requireView().findViewById<Group>(R.id.groupStartDate).apply {
                visibility = View.GONE
            }
            requireView().findViewById<Group>(R.id.groupStartTime).apply {
                visibility = View.GONE
            }
        }
    }

    /**
     * The switch decides visibility together with the tab. On with both dates shows the start and
     * end time rows, on with end only shows just the end time row, and off hides both rows. The
     * start-date group is left as it is.
     */
    private fun setSwitchStatus(isEnabled: Boolean) {
        val isTabStartAndEndSelected = requireView().findViewById<TextView>(R.id.tabStartAndEndTime).isSelected
        if (isEnabled) {
            if (isTabStartAndEndSelected) {
                requireView().findViewById<Group>(R.id.groupStartTime).apply {
                    visibility = View.VISIBLE
                }
                requireView().findViewById<Group>(R.id.groupEndTime).apply {
                    visibility = View.VISIBLE
                }
            } else {
                requireView().findViewById<Group>(R.id.groupStartTime).apply {
                    visibility = View.GONE
                }
                requireView().findViewById<Group>(R.id.groupEndTime).apply {
                    visibility = View.VISIBLE
                }
            }
        } else {
            requireView().findViewById<Group>(R.id.groupStartTime).apply {
                visibility = View.GONE
            }
            requireView().findViewById<Group>(R.id.groupEndTime).apply {
                visibility = View.GONE
            }
        }
    }

    /**
     * The dialog opens in the start-and-end tab only when both dates are non-empty. For example, a
     * null start date with an end date present selects the end-only tab.
     */
    private fun getInitMode(): Boolean {
        return arguments?.let {
            val startDate = it.getString(START_DATE)
            val endDate = it.getString(END_DATE)
            return@let !endDate.isNullOrEmpty() && !startDate.isNullOrEmpty()
        } ?: false
    }

    /**
     * Detail time starts enabled only when an end date and an end time were both passed in; the
     * start time plays no part in this.
     */
    private fun getInitSwitchStatus(): Boolean {
        return arguments?.let {
            val endDate = it.getString(END_DATE)
            val endTime = it.getString(END_TIME)

            !endDate.isNullOrEmpty() && !endTime.isNullOrEmpty()
        } ?: false
    }
}
