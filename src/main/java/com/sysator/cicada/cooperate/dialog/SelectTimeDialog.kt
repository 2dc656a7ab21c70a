/*
 * Shows a bottom-anchored dialog where the user picks an hour and minute on a wheel. The wheel
 * starts at an "HH:mm" time from the arguments and can be limited to times at or after a second
 * "HH:mm" time. newInstance packs the time, title and minimum into the arguments Bundle,
 * onCreateDialog reads them to build the wheel and wire the buttons, and onStart sizes and
 * positions the window. Confirming closes the dialog and passes the chosen hour and minute to
 * resultListener, which the caller assigns after creating the instance.
 */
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
import com.github.gzuliyujiang.wheelpicker.entity.TimeEntity
import com.github.gzuliyujiang.wheelpicker.widget.TimeWheelLayout
import com.sysator.cicada.R
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.WindowUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class SelectTimeDialog: DialogFragment()  {

    /**
     * 时间格式化
     */
    private val sdf: SimpleDateFormat by lazy { SimpleDateFormat("HH:mm",Locale.getDefault()) }

    /**
     * 当前时间，从[CURRENT_TIME]获取，作为默认选中值
     */
    private val currentTime: Calendar by lazy {
        // When the argument is absent, the wheel starts at the present time of day instead.
        arguments?.getString(CURRENT_TIME)?.let {
            Calendar.getInstance().also { calendar ->
                calendar.time = sdf.parse(it)?:Date()
            }
        }?: Calendar.getInstance()
    }

    /**
     * 可选的最小时间
     */
    private val minTime by lazy { arguments?.getString(MIN_TIME) }

    /**
     * 结果回调函数
     */
    var resultListener: ((Int,Int) -> Unit)? = null

    /**
     * dismissAllowingStateLoss still closes the dialog after the host has saved its state, where
     * plain dismiss would throw IllegalStateException.
     */
    override fun dismiss() {
        dismissAllowingStateLoss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val rootView = LayoutInflater.from(context).inflate(R.layout.dialog_coop_select_time,null)
        val tvTitle = rootView.findViewById<TextView>(R.id.tv_title)
        val btnCancel = rootView.findViewById<TextView>(R.id.btn_cancel)
        val btnConfirm = rootView.findViewById<TextView>(R.id.btn_confirm)
        val dataPicker = rootView.findViewById<TimeWheelLayout>(R.id.datePicker)
        val title = arguments?.getString(PICKER_TITLE)?: "选择时间"
        tvTitle.text = title

        //设置初始值为传入的时间
        val timeEntity = TimeEntity().apply {
            // Formatting back to "HH:mm" fixes the digit positions, so for 09:05 substring(0,2)
            // gives "09" → 9 and substring(3,5) gives "05" → 5.
            val date = sdf.format(currentTime.time)
            setHour(date.substring(0,2).toInt())
            setMinute(date.substring(3,5).toInt())
        }
        dataPicker.setDefaultValue(timeEntity)
        // 设置字体颜色等
        dataPicker.setTextColor(ContextCompat.getColor(requireContext(), R.color.cooperate_color_text_weak))
        dataPicker.setSelectedTextColor(ContextCompat.getColor(requireContext(),R.color.cooperate_color_text_main))
        dataPicker.setIndicatorColor(ContextCompat.getColor(requireContext(),R.color.cooperate_color_divider_or_select_bg))
        // 设置最小可选时间
        try {
            // For "14:30", substring(3) takes all text after the colon, giving hour 14 and minute
            // 30, so the wheel offers 14:30:00 through 23:59:59. A malformed string throws inside
            // the try, and the wheel is then left without a range.
            minTime?.also {
                val hour = it.substring(0,2).toInt()
                val minute = it.substring(3).toInt()
                val startValue = TimeEntity.target(hour,minute,0)
                val endValue = TimeEntity.target(23,59,59)
                dataPicker.setRange(startValue,endValue)
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
        btnCancel.singleClick {
            dismiss()
        }
        btnConfirm.singleClick {
            // With no resultListener set, the dialog closes and the selection is discarded.
            dismiss()
            resultListener?.invoke(dataPicker.selectedHour,dataPicker.selectedMinute)
        }

        val dialog = object : Dialog(requireContext(), R.style.Dialog_Global) {}
        dialog.setContentView(rootView)
        return dialog
    }

    override fun onStart() {
        super.onStart()
        val params = dialog?.window?.attributes
        // A fixed 302dp height, full width and bottom gravity give the sheet its shape. The window
        // only exists once the dialog has been created, so these settings are applied here.
        params?.height = WindowUtils.dip2Px(302F)
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        params?.gravity = Gravity.BOTTOM
        dialog?.window?.attributes = params
        dialog?.window?.setBackgroundDrawable(ResourcesCompat.getDrawable(requireContext().resources,R.drawable.bg_coop_simple_input_dialog,requireContext().theme))
    }

    companion object {
        // 默认选中时间
        private const val CURRENT_TIME = "current_time"

        //可选最小时间
        private const val MIN_TIME = "min_time"

        //标题
        private const val PICKER_TITLE = "picker_title"

        /**
         * 获取实例
         * @param currentDate 默认选中的时间
         * @param title 标题
         * @param minTime 可选的最小时间，为null时表示不限制
         */
        fun newInstance(currentDate: String,title: String,minTime: String? = null): SelectTimeDialog{
            // Values kept in the arguments Bundle survive when the fragment is recreated.
            // resultListener is a plain field, so it comes back null and must be set again.
            val bundle = Bundle().apply {
                putString(CURRENT_TIME,currentDate)
                putString(PICKER_TITLE,title)
                putString(MIN_TIME,minTime)
            }
            return SelectTimeDialog().also {
                it.arguments = bundle
            }
        }
    }
}
