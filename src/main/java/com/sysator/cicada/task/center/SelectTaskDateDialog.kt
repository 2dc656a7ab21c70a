/*
 * A DialogFragment that chains two DatePickerDialogs. Setting a start opens the end picker, which
 * reports both dates to the listener given to setListener. Arguments come only from the Bundle
 * that newInstance builds, so create it there. The listener is a plain field, not part of the
 * Bundle.
 */
package com.sysator.cicada.task.center

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat

/**
 * Picks a date range "yyyy.MM.dd": the start first, then the end ("不限" leaves it open).
 * The current range ("start-end") preselects the pickers.
 */
class SelectTaskDateDialog : DialogFragment() {

    private var listener: ((String, String?) -> Unit)? = null

    fun setListener(listener: (start: String, end: String?) -> Unit) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        // A range "A-B" splits into start A and end B; a null range leaves both pickers on today.
        val range = args.getString(RANGE)?.split("-")
        val title = args.getString(TITLE)
        val ctx = requireContext()
        // Only the start picker is the fragment's dialog; the end picker is shown on its own once
        // a start is set.
        return picker(ctx, range?.getOrNull(0), "$title 开始") { start ->
            picker(ctx, range?.getOrNull(1), "$title 结束") { end -> listener?.invoke(start, end) }.apply {
                setButton(DialogInterface.BUTTON_NEUTRAL, "不限") { _, _ -> listener?.invoke(start, null) }
            }.show()
        }
    }

    private fun picker(context: Context, old: String?, title: String, onSet: (String) -> Unit): DatePickerDialog {
        // A missing or unparsable old value falls back to today.
        val date = old?.let { runCatching { LocalDate.parse(it, FORMAT) }.getOrNull() } ?: LocalDate.now()
        // DatePickerDialog months are zero-based and Joda's are one-based, hence m + 1 here and
        // monthOfYear - 1 below.
        return DatePickerDialog(context, { _, y, m, d -> onSet(LocalDate(y, m + 1, d).toString(FORMAT)) },
            date.year, date.monthOfYear - 1, date.dayOfMonth).apply { setTitle(title) }
    }

    companion object {
        private const val RANGE = "range"
        private const val TITLE = "title"
        private val FORMAT = DateTimeFormat.forPattern("yyyy.MM.dd")

        fun newInstance(currentRange: String?, title: String) = SelectTaskDateDialog().apply {
            arguments = Bundle().apply {
                putString(RANGE, currentRange)
                putString(TITLE, title)
            }
        }
    }
}
