/*
 * Confirm handler for a DatePickerDialog: it stores the picked date in the shared DateTime
 * reference, then shows the time picker.
 */
package com.sysator.cicada.task

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import kotlin.jvm.internal.Ref
import org.joda.time.DateTime

class ConfirmDateListener
constructor(private val dateTime: Ref.ObjectRef<DateTime>, private val timePickerDialog: TimePickerDialog)
    : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val v = (dialog as DatePickerDialog).datePicker
        // DatePicker months run from 0 and Joda months from 1, so March arrives as 2 and is stored
        // as 3; the existing time of day is kept.
        dateTime.element = dateTime.element.withYear(v.year).withMonthOfYear(v.month + 1).withDayOfMonth(v.dayOfMonth)
        timePickerDialog.show()
    }
}
