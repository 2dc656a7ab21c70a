/*
 * Shows a bottom dialog that collects a piece of text and a date, then passes both strings to a
 * save callback. newInstance stores the title, hint, initial text and length limit in the
 * arguments, and onCreateDialog applies them. onCreateDialog also wires the close, date, save and
 * clear buttons and builds a custom Dialog. A layout listener compares the visible frame heights
 * to set isKeyBoardShowing. The Dialog's dispatchTouchEvent reads that flag to hide the keyboard
 * when a touch lands outside the text field. onStart sizes the window, and setOnSaveListener
 * supplies the callback that save invokes.
 */
package com.sysator.cicada.dialog

import android.app.Dialog
import android.graphics.Rect
import android.os.Bundle
import android.text.InputFilter
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment
import com.sysator.cicada.R
import com.sysator.cicada.closeInputMethod
import com.sysator.cicada.openInputMethod
import com.sysator.cicada.singleClick
import com.sysator.cicada.cooperate.dialog.SelectDateDialog
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.view.iconfont.IconFontTextView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Description: 反馈单
 *
 */
class FeedbackDialog : DialogFragment() {

    /**
     * Receives the entered text and the date label text; while it is null, save only dismisses the
     * dialog.
     */
    private var block: ((String, String) -> Unit)? = null

    /**
     * Written by the layout listener and read by dispatchTouchEvent; it starts false, so no touch
     * closes the keyboard until a shorter frame has been seen.
     */
    private var isKeyBoardShowing = false

    /**
     * Visible frame height in pixels from the previous layout pass; 0 means there is no earlier
     * value yet.
     */
    private var decorViewVisibleHeight = 0

    companion object {
        /**
         * A null maxLength is stored as 50, so newInstance("T", "H", maxLength = null) yields a
         * 50-character limit and no initial text.
         */
        fun newInstance(title: String?, hint: String?, text: String? = null, maxLength: Int?): FeedbackDialog {
            val dialog = FeedbackDialog()
            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putString("hint", hint)
            bundle.putInt("maxLength", maxLength ?: 50)
            bundle.putString("text", text)
            dialog.arguments = bundle
            return dialog
        }
    }

    /**
     * Sends a plain dismiss through the state-loss variant, so every dismissal of the fragment
     * also closes the keyboard.
     */
    override fun dismiss() {
        dismissAllowingStateLoss()
    }

    override fun dismissAllowingStateLoss() {
        // The field is found through the created dialog, so nothing is closed if the dialog does
        // not exist yet.
        dialog?.findViewById<EditText>(R.id.etContent)?.let { v ->
            v.closeInputMethod()
        }
        super.dismissAllowingStateLoss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_feedback, null)

        val tvTitle = view.findViewById<TextView>(R.id.title)
        val tvDate = view.findViewById<TextView>(R.id.mTvDate)
        val etContent = view.findViewById<EditText>(R.id.etContent)
        val btnSave = view.findViewById<IconFontTextView>(R.id.next)
        val btnClose = view.findViewById<IconFontTextView>(R.id.back)
        val iftClear = view.findViewById<IconFontTextView>(R.id.clear)

        tvTitle.text = arguments?.getString("title")
        etContent.hint = arguments?.getString("hint")
        // The 50 fallback applies only when arguments is null, since getInt returns an Int here.
        etContent.filters = arrayOf(InputFilter.LengthFilter(arguments?.getInt("maxLength") ?: 50))
        etContent.setText(arguments?.getString("text") ?: null)
        // Today's date fills the label and is the picker's default whenever the label is blank.
        val parsed = Calendar.getInstance()
        tvDate.text = sdfDateFormatter.format(parsed.time)
        // Places the cursor after any prefilled text.
        etContent.text?.takeIf { it.isNotEmpty() }?.let {
            etContent.setSelection(etContent.text.length)
        }

        // Opens the keyboard once the field is attached to a window, which happens when the dialog
        // is shown.
        etContent.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View?) {
                v?.openInputMethod()
            }

            override fun onViewDetachedFromWindow(v: View?) {
            }
        })
        btnClose.singleClick {
            dismissAllowingStateLoss()
        }
        tvDate.singleClick {
            // The range bounds and the current label are passed as yyyy-MM-dd strings, matching
            // sdfDateFormatter.
            val dialog = SelectDateDialog.newInstance(
                "1970-01-01", "2050-12-31",
                tvDate.text?.takeIf { !it.isNullOrBlank() }?.toString()
                    ?: sdfDateFormatter.format(parsed.time), "选择开始日期"
            )
            dialog.setResultListener { year, month, day ->
                val calendar = Calendar.getInstance()
                calendar.set(Calendar.YEAR, year)
                // Subtracts one because Calendar.MONTH is zero-based, so a reported month of 3 is
                // stored as 2, which is March.
                calendar.set(Calendar.MONTH, month - 1)
                calendar.set(Calendar.DAY_OF_MONTH, day)

                tvDate.text = sdfDateFormatter.format(calendar.time)
            }
            dialog.show(childFragmentManager, SelectDateDialog::class.java.simpleName)
        }
        btnSave.setIcon(0, 14, R.string.icon_cal_save)
        btnSave.singleClick {
            // Empty text shows a toast and keeps the dialog open, while text made only of spaces
            // is still saved.
            if (etContent.text?.isNotEmpty() == true) {
                block?.invoke(etContent.text.toString(), tvDate.text.toString())
                dismissAllowingStateLoss()
            } else {
                ToastUtils.showToast("请输入内容")
            }
        }
        iftClear.singleClick {
            etContent.setText("")
        }

        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val window = dialog?.window?.decorView
                val r = Rect()
                window?.getWindowVisibleDisplayFrame(r)
                val visibleHeight = r.height()
                // The first layout pass only records a height, since there is nothing to compare
                // yet. After that, whenever the height changes, the keyboard counts as showing when
                // the visible display frame is shorter than the frame height stored on the previous pass.
                if (decorViewVisibleHeight != 0 && decorViewVisibleHeight != visibleHeight) {
                    if (decorViewVisibleHeight > r.height()) {
                        // 软键盘弹出来了
                        isKeyBoardShowing = true
                    } else {
                        isKeyBoardShowing = false
                    }
                }
                // This stores the visible frame height for the next comparison. If there is no
                // window, the frame is empty and it stores 0, which skips the next comparison.
                decorViewVisibleHeight = visibleHeight
            }
        })

        // A Dialog subclass is used so that touches can be inspected before normal dispatch.
        val feedDialog = object : Dialog(requireContext(), R.style.Dialog_Global) {
            override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
                if (isKeyBoardShowing) {
                    etContent?.let {
                        val location = Rect()
                        it.getGlobalVisibleRect(location)
                        val x = ev.rawX
                        val y = ev.rawY
                        // Compares the raw screen coordinates with the field's global rectangle,
                        // using strict comparisons so a touch on the edge counts as outside; the
                        // event is always passed on afterwards.
                        if (!(x > location.left && x < location.right && y > location.top && y < location.bottom)) {
                            it.closeInputMethod()
                        }
                    }
                }
                return super.dispatchTouchEvent(ev)
            }

            // Covers dismissals that call the Dialog directly rather than the fragment, such as a
            // cancel.
            override fun dismiss() {
                etContent.closeInputMethod()
                super.dismiss()
            }
        }

        feedDialog.setContentView(view)

        return feedDialog
    }

    /**
     * Created lazily once and shared by the date label, the picker default and the picker result.
     */
    private val sdfDateFormatter: SimpleDateFormat by lazy {
        SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        var params: WindowManager.LayoutParams? = null
        if (dialog != null) {
            params = dialog.window?.attributes
            // Fixes the height at 240dp converted to pixels, with full width and the dialog
            // anchored to the bottom of the screen.
            params?.height = WindowUtils.dip2Px(240f)
            params?.width = ViewGroup.LayoutParams.MATCH_PARENT
            params?.gravity = Gravity.BOTTOM
        }
        dialog?.window?.attributes = params
        dialog?.window?.setBackgroundDrawable(
            ResourcesCompat.getDrawable(
                resources, R.drawable.bg_coop_simple_input_dialog, requireContext().theme
            )
        )
    }

    /**
     * Replaces any earlier listener, and passing null clears it.
     */
    fun setOnSaveListener(block: ((String, String) -> Unit)?) {
        this.block = block
    }
}
