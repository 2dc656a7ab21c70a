package com.sysator.cicada.cooperate.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment
import com.github.gzuliyujiang.wheelpicker.widget.DateWheelLayout
import com.sysator.cicada.R
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.WindowUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class SelectDateDialog : DialogFragment() {

    private val sdf by lazy {
        SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    }

    /**
     * Dismissing without state loss checks keeps a dismiss after the host saved its state from
     * throwing.
     */
    override fun dismiss() {
        dismissAllowingStateLoss()
    }

    companion object {
        private const val START_DATE = "start_date"
        private const val END_DATE = "end_date"
        private const val CURRENT_DATE = "current_date"
        private const val PICKER_TITLE = "picker_title"

        fun newInstance(
            startDate: String,
            endDate: String,
            currentDate: String,
            title: String
        ): SelectDateDialog {
            // Values travel in arguments so a recreated fragment can rebuild its range.
            val bundle = Bundle()
            bundle.putString(START_DATE, startDate)
            bundle.putString(END_DATE, endDate)
            bundle.putString(CURRENT_DATE, currentDate)
            bundle.putString(PICKER_TITLE, title)
            return SelectDateDialog().apply {
                arguments = bundle
            }
        }
    }

    private val startDate: Calendar by lazy {
        // A missing start falls back to 1970-01-01; the lazy read must wait until arguments are
        // set.
        val startDateString = arguments?.getString(START_DATE) ?: "1970-01-01"
        val startDate = Calendar.getInstance()
        startDate.time = sdf.parse(startDateString) ?: Date()
        startDate
    }

    private val endDate: Calendar by lazy {
        val endDateString = arguments?.getString(END_DATE) ?: "2050-12-30"
        val endDate = Calendar.getInstance()
        endDate.time = sdf.parse(endDateString) ?: Date()
        endDate
    }

    private val currentDate: Calendar by lazy {
        // Without a current date the picker opens on today.
        arguments?.getString(CURRENT_DATE)?.let {
            val currentDate = Calendar.getInstance()
            currentDate.time = sdf.parse(it) ?: Date()
            currentDate
        } ?: Calendar.getInstance()
    }

    var resultListener: ((year: Int, month: Int, day: Int) -> Unit)? = null
    @JvmName("setResultListenerBlock") fun setResultListener(block: (year: Int, month: Int, day: Int) -> Unit) { resultListener = block }

    override fun onStart() {
        super.onStart()
        // Applied here, after the dialog exists, to pin it full width at the bottom, 302dp tall.
        dialog?.window?.attributes?.apply {
            height = WindowUtils.dip2Px(302f)
            width = ViewGroup.LayoutParams.MATCH_PARENT
            gravity = Gravity.BOTTOM
            // Assigning the attributes back makes the window apply the changed size and gravity;
            // editing the object alone does not.
            dialog?.window?.attributes = this
        }
        dialog?.window?.setBackgroundDrawable(
            ResourcesCompat.getDrawable(
                requireContext().resources,
                R.drawable.bg_coop_simple_input_dialog,
                requireContext().theme
            )
        )
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_coop_select_date, null)

        val tvTitle = view.findViewById<TextView>(R.id.tvTitle)
        val btnCancel = view.findViewById<TextView>(R.id.btnCancel)
        val btnConfirm = view.findViewById<TextView>(R.id.btnConfirm)
        val datePicker = view.findViewById<DateWheelLayout>(R.id.datePicker)

        val title = arguments?.getString(PICKER_TITLE) ?: "选择日期"
        tvTitle.text = title

        // All three bounds go through mapToDateEntry, so their months are 1-based.
        datePicker.setRange(startDate.mapToDateEntry(), endDate.mapToDateEntry(), currentDate.mapToDateEntry())
        datePicker.setTextColor(ContextCompat.getColor(requireContext(), R.color.cooperate_color_text_weak))
        datePicker.setSelectedTextColor(ContextCompat.getColor(requireContext(), R.color.cooperate_color_text_main))
        datePicker.setDateLabel("年", "月", "日")
        // year-month-day mode
        datePicker.setDateMode(0)
        datePicker.setIndicatorColor(ContextCompat.getColor(requireContext(), R.color.cooperate_color_divider_or_select_bg))
        singleClick(btnCancel) {
            dismiss()
        }

        singleClick(btnConfirm) {
            // The picker view is still held here, so its selection stays readable after dismiss.
            dismiss()
            resultListener?.invoke(datePicker.selectedYear, datePicker.selectedMonth, datePicker.selectedDay)
        }

        return object : Dialog(requireContext(), R.style.Dialog_Global) {

        }.apply {
            setContentView(view)
        }
    }
}
