/*
 * Handles the buttons of a date dialog. On confirm it merges the picked date into the shared
 * newTime holder, then either asks for a time or, when allDay is set, fixes the time at 09:00. It
 * then writes the result into the receipt's incomeTime and refreshes header 0.
 */
package com.sysator.cicada.tools.finance.receipt.create

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.widget.TimePicker

import kotlin.jvm.internal.Ref

import org.joda.time.DateTime

/**
 * 日期选择监听
 */
internal class DatePickerClickListener(private val adapter: ReceiptEditAdapter, private val newTime: Ref.ObjectRef<DateTime>, private val allDay: Boolean) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        // The dialog is dismissed for every button, but only the positive one changes anything.
        di.dismiss()
        if (i == DialogInterface.BUTTON_POSITIVE) {
            val datePicker = (di as DatePickerDialog).datePicker
            // DatePicker months run 0 to 11 while Joda months run 1 to 12, so picking March (2)
            // stores month 3.
            newTime.element = newTime.element.withYear(datePicker.year).withMonthOfYear(datePicker.month + 1).withDayOfMonth(datePicker.dayOfMonth)
            if (!allDay) {
                // The time step reads newTime after the date was merged into it, so date and time
                // end up in one value; the trailing true asks for a 24-hour clock.
                val dialog = TimePickerDialog(adapter.mContext, object : TimePickerDialog.OnTimeSetListener {
                    override fun onTimeSet(picker: TimePicker, hourOfDay: Int, minute: Int) {
                        newTime.element = newTime.element.withHourOfDay(hourOfDay).withMinuteOfHour(minute).withSecondOfMinute(0)
                        adapter.receiptBean.incomeTime = newTime.element.toString("yyyy.MM.dd HH:mm")
                        adapter.changeHeader(0)
                    }
                }, newTime.element.hourOfDay, newTime.element.minuteOfHour, true)
                dialog.setMessage("请选择时间")
                dialog.show()
            } else {
                // Seconds are zeroed here as in the time branch, so both paths store a value that
                // formats cleanly as yyyy.MM.dd HH:mm.
                newTime.element = newTime.element.withHourOfDay(9).withMinuteOfHour(0).withSecondOfMinute(0)
                adapter.receiptBean.incomeTime = newTime.element.toString("yyyy.MM.dd HH:mm")
                adapter.changeHeader(0)
            }
        }
    }

}
