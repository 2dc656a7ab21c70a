package com.sysator.cicada.view.panels

import android.content.Context
import android.util.AttributeSet

import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.cooperate.dialog.SelectDateDialog
import com.sysator.cicada.singleClick

import java.text.SimpleDateFormat
import java.util.Locale

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

/**
 * Panel whose txtKey opens a date dialog limited to [startTime, endTime]. The host context must be
 * a BaseActivity.
 */
class BottomTimePickerPanel @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RightAllowPanel(context, attrs, defStyleAttr) {
    var openTimePicker: (() -> ((DateTime) -> Unit)?)? = null
    var startTime: DateTime = DateTime.now()
        set(value) {
            // A value on the same calendar day as the current one is ignored, even if its time of
            // day differs.
            if (!isSameDay(value, field)) {
                field = value
            }
        }
    var endTime = DateTime.now()
        set(value) {
            if (!isSameDay(value, field)) {
                field = value
            }
        }

    init {
        singleClick(txtKey) {
            // The callback provider is asked at click time. If it is null or returns null, the
            // dialog still opens but the pick is dropped.
            openTimePicker(openTimePicker?.invoke())
        }
    }

    private fun openTimePicker(action: ((DateTime) -> Unit)?) {
        // No dialog is shown for an inverted range.
        if (startTime.isAfter(endTime)) return
        val selectedTime = getValue().let {
            if (it.isNotEmpty()) {
                // The panel value must match yyyy.MM.dd, or parse throws. An empty value means
                // today.
                DateTime.parse(it, DateTimeFormat.forPattern("yyyy.MM.dd"))
            } else {
                DateTime.now()
            }
        }
        val time = transformTime(selectedTime)
        val start = SimpleDateFormat(
                "yyyy-MM-dd", Locale.getDefault()
        ).format(startTime.toDate())
        val end = SimpleDateFormat(
                "yyyy-MM-dd", Locale.getDefault()
        ).format(endTime.toDate())
        val selected = SimpleDateFormat(
                "yyyy-MM-dd", Locale.getDefault()
        ).format(
                time.toDate()
        )
        SelectDateDialog.newInstance(start, end, selected, "选择时间").apply {
            // The month is set before the day. Joda clamps an invalid day on a month change,
            // whereas setting day 31 on a 30-day month would throw.
            setResultListener { year, month, day ->
                action?.invoke(
                        DateTime.now().withYear(year).withMonthOfYear(month).withDayOfMonth(day)
                )
            }
        }.show((context as BaseActivity).supportFragmentManager, "SELECT_DATE")
    }

    // Clamps the selected time into the [startTime, endTime] range.
    private fun transformTime(selectedTime: DateTime): DateTime {
        var time = selectedTime
        if (!time.isAfter(startTime)) time = startTime
        if (!time.isBefore(endTime)) time = endTime
        return time
    }

    private fun isSameDay(a: DateTime, b: DateTime) =
            a.year() == b.year() && a.monthOfYear() == b.monthOfYear() && a.dayOfMonth() == b.dayOfMonth()
}
