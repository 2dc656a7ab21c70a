/*
 * Picks a new start time with a date dialog limited to 1970-01-01 through 2050-12-31, followed by
 * a time dialog. Both dialogs are preset from startTime when it is 19 characters long, and from
 * now otherwise. The result, with seconds set to zero, is checked with checkValidTime(value,
 * endTime), so the new start is tested against the current end. Only a passing value is stored,
 * shown on the label, used to refresh the work hours and counted as a change.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.time

import android.view.View
import android.widget.TextView

import com.sysator.cicada.R
import com.sysator.cicada.cooperate.dialog.SelectDateDialog
import com.sysator.cicada.cooperate.dialog.SelectTimeDialog
import com.sysator.cicada.utils.ToastUtils

import java.util.Calendar
import java.util.Date

internal class StartTimeClickHandler(private val activity: EditTimeActivity) : (View) -> Unit {
    override fun invoke(it: View) {
        // inside the dialogs' apply {} their own `activity` would be read instead
        val activity = this.activity
        // The 10-character date prefix has its dots replaced by dashes to match the dash-separated
        // form the date dialog is given.
        val oldValue = if (activity.startTime != null && activity.startTime!!.length == 19) {
            activity.startTime!!.substring(0, 10).replace(".", "-")
        } else {
            activity.sdfDate.format(Date())
        }
        val oldHH =
            if (activity.startTime != null && activity.startTime!!.length == 19) {
                // substring(11, 16) keeps the five hour-and-minute characters and drops the
                // separator and the seconds.
                activity.startTime!!.substring(11, 16)
            } else {
                activity.sdfHour.format(Date())
            }
        SelectDateDialog.newInstance(
            "1970-01-01",
            "2050-12-31",
            oldValue,
            "选择开始日期"
        ).apply {
            resultListener = { year, month, dayOfMonth ->
                SelectTimeDialog.newInstance(
                    oldHH,
                    "选择开始时间"
                ).apply {
                    // Calendar.getInstance starts from the current moment, so every field that
                    // matters is set explicitly. MONTH takes month - 1 because Calendar months
                    // start at 0; for example, March, reported as 3, becomes 2.
                    resultListener = { hour, minute ->
                        val calendar = Calendar.getInstance()
                        calendar.set(Calendar.YEAR, year)
                        calendar.set(Calendar.MONTH, month - 1)
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                        calendar.set(Calendar.HOUR_OF_DAY, hour)
                        calendar.set(Calendar.MINUTE, minute)
                        calendar.set(Calendar.SECOND, 0)
                        val value = activity.sdf.format(calendar.time)
                        if (activity.checkValidTime(value, activity.endTime)) {
                            activity.startTime = value
                            val tv = activity.findViewById<TextView>(R.id.tvStartTimeValue)
                            tv.text = activity.reformatTime2yyyyMMddHHmm(value)
                            activity.updateWorkHour()
                            // Unlike the end-time handler, changeFlag is set only here, so a
                            // rejected start time does not count as an edit.
                            activity.changeFlag = true
                        } else {
                            // The rejected value is dropped and startTime keeps its previous
                            // content.
                            ToastUtils.showToast("开始时间晚于结束时间，设置无效")
                        }
                    }
                }.show(activity.supportFragmentManager, SelectTimeDialog::class.java.simpleName)
            }
        }.show(activity.supportFragmentManager, SelectDateDialog::class.java.simpleName)
    }
}
