/*
 * Shows a bottom-anchored dialog that asks for a name and a value, filled from arguments in edit
 * mode and empty in add mode. newInstance puts the mode and strings into the arguments, and
 * onCreateDialog reads them back. Confirm checks both fields, passes the pair to editListener or
 * saveListener, and then dismisses. A global layout listener sets isKeyBoardShowing, which the
 * custom Dialog's touch dispatch reads to close the keyboard when a touch lands outside both
 * inputs.
 */
package com.sysator.cicada.cooperate.activity.create

import android.app.Dialog
import android.graphics.Rect
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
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
import com.sysator.cicada.utils.ToastUtils

/**
 * 编辑自定义内容对话框
 *
 */
class EditCustomFieldDialog : DialogFragment() {

    /**
     * Visible display frame height of the dialog window from the last layout pass; it stays 0
     * until the first pass records a baseline.
     */
    private var decorViewVisibleHeight = 0

    // 软键盘是否显示
    internal var isKeyBoardShowing = false

    /**
     * 保存回调
     */
    var saveListener: ((Pair<String, String>) -> Unit)? = null

    /**
     * 编辑内容回调
     */
    var editListener: ((Pair<String, String>) -> Unit)? = null

    /**
     * Sends a plain dismiss() through dismissAllowingStateLoss so the keyboard-closing step below
     * also runs.
     */
    override fun dismiss() {
        dismissAllowingStateLoss()
    }

    override fun dismissAllowingStateLoss() {
        // If the dialog has not been created yet, closing the keyboard is skipped and the fragment
        // still dismisses.
        dialog?.findViewById<EditText>(R.id.etKey)?.let { etInput ->
            etInput.closeInputMethod()
        }
        super.dismissAllowingStateLoss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view =
            LayoutInflater.from(context).inflate(R.layout.dialog_edit_custom_field, null)
        val etKey = view.findViewById<EditText>(R.id.etKey)
        val etValue = view.findViewById<EditText>(R.id.etValue)
        // isEdit is a nullable Boolean; missing arguments count as add mode because only true is
        // checked.
        val isEdit = arguments?.getBoolean(IS_EDIT, false)
        if (isEdit == true) {
            val key = arguments?.getString(CUSTOM_KEY)
            val value = arguments?.getString(CUSTOM_VALUE)
            etKey.setText(key)
            etValue.setText(value)
        }

        view.findViewById<TextView>(R.id.btnCancel).singleClick {
            dismissAllowingStateLoss()
        }
        view.findViewById<TextView>(R.id.btnConfirm).singleClick {
            // isBlank rejects whitespace-only input; the toast is shown and the dialog stays open
            // so the user can correct it.
            if (etKey.text.toString().isBlank()) {
                ToastUtils.showToast("请输入自定义内容的名称")
                return@singleClick
            }
            if (etValue.text.toString().isBlank()) {
                ToastUtils.showToast("请输入自定义内容")
                return@singleClick
            }
            // Only one listener fires for each confirm, chosen by the mode from the arguments; if
            // that listener is null, the input is dropped but the dialog still dismisses.
            if (isEdit == true) {
                editListener?.invoke(etKey.text.toString() to etValue.text.toString())
            } else {
                saveListener?.invoke(etKey.text.toString() to etValue.text.toString())
            }
            dismissAllowingStateLoss()
        }

        // Opens the keyboard once etKey is attached to a window, so the name field is ready for
        // typing when the dialog appears.
        etKey.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View?) {
                v?.openInputMethod()
            }

            override fun onViewDetachedFromWindow(v: View?) {

            }
        })
        view.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val decorView = dialog?.window?.decorView
                val rect = Rect()
                decorView?.getWindowVisibleDisplayFrame(rect)
                val visibility = rect.height()
                // The first layout only records a baseline, since the stored height is still 0.
                // Later layouts that change the visible frame compare it with the previous one. For
                // example, 1200 shrinking to a 700 frame means the keyboard is up.
                if (decorViewVisibleHeight != 0 && decorViewVisibleHeight != visibility) {
                    isKeyBoardShowing = decorViewVisibleHeight > visibility
                }
                // Keep the current visible frame height for the next comparison.
                decorViewVisibleHeight = visibility
            }
        })
        // The returned Dialog overrides touch dispatch and dismiss, and apply sets the inflated
        // view as its content.
        return object : Dialog(requireContext(), R.style.Dialog_Global) {
            // 软键盘显示时，点击两个输入框以外的区域则收起软键盘
            override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
                if (isKeyBoardShowing) {
                    val rectEtKey2 = Rect()
                    etKey.getGlobalVisibleRect(rectEtKey2)
                    // The bounds checks are strict, so a touch exactly on an edge counts as
                    // outside; with left at 100 and rawX at 100, the keyboard closes unless the
                    // touch is inside etValue.
                    if (ev.rawX > rectEtKey2.left && ev.rawX < rectEtKey2.right &&
                        ev.rawY > rectEtKey2.top && ev.rawY < rectEtKey2.bottom
                    ) {
                    } else {
                        val rectEtKey = Rect()
                        etValue.getGlobalVisibleRect(rectEtKey)
                        if (ev.rawX > rectEtKey.left && ev.rawX < rectEtKey.right &&
                            ev.rawY > rectEtKey.top && ev.rawY < rectEtKey.bottom
                        ) {
                        } else {
                            etValue.closeInputMethod()
                        }
                    }
                }
                // The event is always passed on, so closing the keyboard does not consume the
                // touch.
                return super.dispatchTouchEvent(ev)
            }

            // Dismissals that go through the Dialog itself, such as cancelling, also close the
            // keyboard here.
            override fun dismiss() {
                etKey.closeInputMethod()
                super.dismiss()
            }
        }.apply {
            setContentView(view)
        }
    }

    /**
     * Window attributes are set in onStart because the dialog window exists only after
     * onCreateDialog; the dialog fills the width, wraps its height and sits at the bottom.
     */
    override fun onStart() {
        super.onStart()
        val params = dialog?.window?.attributes
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.gravity = Gravity.BOTTOM
        dialog?.window?.attributes = params
        dialog?.window?.setBackgroundDrawable(
            ResourcesCompat.getDrawable(
                requireContext().resources,
                R.drawable.bg_coop_simple_input_dialog,
                requireContext().theme
            )
        )
    }

    companion object {

        /**
         * Argument keys shared by newInstance, which writes them, and onCreateDialog, which reads
         * them.
         */
        private const val IS_EDIT = "is_edit"
        private const val CUSTOM_KEY = "custom_key"
        private const val CUSTOM_VALUE = "custom_value"

        /**
         * 编辑模式：带入输入内容
         * 新增模式：为空
         */
        fun newInstance(
            isEdit: Boolean = false,
            key: String? = null,
            value: String? = null
        ): EditCustomFieldDialog {
            // A null key or value is stored as null, and in edit mode setText(null) leaves that
            // field empty.
            val args = Bundle()
            args.putBoolean(IS_EDIT, isEdit)
            args.putString(CUSTOM_KEY, key)
            args.putString(CUSTOM_VALUE, value)
            return EditCustomFieldDialog().apply {
                arguments = args
            }
        }
    }

}
