/*
 * Picks a new end time in two steps: a date dialog limited to 1970-01-01 through 2050-12-31, then
 * a time dialog opened from the date dialog's result. Both dialogs are preset from the activity's
 * endTime when it is 19 characters long, and from the current moment otherwise. The chosen moment,
 * with seconds set to zero, is formatted by activity.sdf. It is stored only if
 * checkValidTime(startTime, value) passes, and the label and work hours are then refreshed.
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

/**
 * 选择结束时间
 */
internal class EndTimeClickHandler(private val activity: EditTimeActivity) : (View) -> Unit {
    override fun invoke(it: View) {
        // inside the dialogs' apply {} their own `activity` would be read instead
        val activity = this.activity
        // The first 10 characters are taken as the date part. Dots become dashes so the preset
        // matches the dash-separated form of the dialog's limits.
        val oldValue = if (activity.endTime != null && activity.endTime!!.length == 19) {
            activity.endTime!!.substring(0, 10).replace(".", "-")
        } else {
            activity.sdfDate.format(Date())
        }
        val oldHH =
            if (activity.endTime != null && activity.endTime!!.length == 19) {
                // Indexes 11 to 15 give the hour and minute part, skipping the separator at index
                // 10 and the trailing seconds.
                activity.endTime!!.substring(11, 16)
            } else {
                activity.sdfHour.format(Date())
            }
        SelectDateDialog.newInstance(
            "1970-01-01",
            "2050-12-31",
            oldValue,
            "选择结束日期"
        ).apply {
            resultListener = { year, month, dayOfMonth ->
                SelectTimeDialog.newInstance(
                    oldHH,
                    "选择结束时间"
                ).apply {
                    // The dialog's month is 1-based while Calendar months are 0-based, so month -
                    // 1 is set, e.g. month 12 becomes Calendar month 11.
                    resultListener = { hour, minute ->
                        val calendar = Calendar.getInstance()
                        calendar.set(Calendar.YEAR, year)
                        calendar.set(Calendar.MONTH, month - 1)
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                        calendar.set(Calendar.HOUR_OF_DAY, hour)
                        calendar.set(Calendar.MINUTE, minute)
                        calendar.set(Calendar.SECOND, 0)
                        val value = activity.sdf.format(calendar.time)
                        if (activity.checkValidTime(activity.startTime, value)) {
                            activity.endTime = value
                            // The label shows the reformatTime2yyyyMMddHHmm form, while endTime
                            // keeps the full sdf string.
                            val tv = activity.findViewById<TextView>(R.id.tvEndTimeValue)
                            tv.text = activity.reformatTime2yyyyMMddHHmm(value)
                            activity.updateWorkHour()
                        } else {
                            // A rejected time leaves endTime as it was. changeFlag is still set
                            // after this branch, so closing will ask for confirmation.
                            ToastUtils.showToast("开始时间晚于结束时间，设置无效")
                        }
                        activity.changeFlag = true
                    }
                }.show(activity.supportFragmentManager, SelectTimeDialog::class.java.simpleName)
            }
        }.show(activity.supportFragmentManager, SelectDateDialog::class.java.simpleName)
    }
}
