/*
 * Shows a bottom-anchored dialog with one length-limited text field and hands the entered text to
 * a callback when the user saves. newInstance packs the title, hint, initial text, maximum length
 * and empty-save flag into the arguments, and onCreateDialog reads them back. onCreateDialog also
 * wires the close, save and clear buttons and requests the keyboard once the field is attached. A
 * global layout listener compares the window's visible height between layouts to set
 * isKeyBoardShowing, which the dialog's touch dispatch reads to close the keyboard on taps outside
 * the field.
 */
package com.sysator.cicada.cooperate.activity.projecttab

import android.app.Dialog
import android.graphics.Rect
import android.os.Bundle
import android.text.InputFilter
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
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.view.iconfont.IconFontTextView

class SimpleInputDialog : DialogFragment() {
    /**
     * Written only by the layout listener after a height comparison, so it stays false until at
     * least two layout passes have been measured.
     */
    internal var isKeyBoardShowing = false
    /**
     * Visible window height from the previous layout pass; zero means nothing has been measured
     * yet, so the first pass only records a baseline.
     */
    private var decorViewVisibleHeight: Int = 0
    private var block: ((String) -> Unit)? = null
    companion object {
        fun newInstance(title: String?,
                        hint: String?,
                        text: String? = null,
                        maxLength: Int?,
                        canSaveIfEmpty: Boolean = false
        ): SimpleInputDialog {
            return SimpleInputDialog().apply {
                arguments = Bundle().apply {
                    putString("title", title)
                    putString("hint", hint)
                    // A null maxLength is stored as 50, so the fallback in onCreateDialog only
                    // applies when the arguments are missing entirely.
                    putInt("maxLength", maxLength ?: 50)
                    putString("text", text)
                    putBoolean("canSaveIfEmpty", canSaveIfEmpty)
                }
            }
        }
    }

    /**
     * Routes a plain dismiss through the override below, so every fragment-level dismissal closes
     * the keyboard first.
     */
    override fun dismiss() {
        dismissAllowingStateLoss()
    }

    override fun dismissAllowingStateLoss() {
        if(null != dialog) {
            dialog?.findViewById<EditText>(R.id.etContent)?.closeInputMethod()
        }
        super.dismissAllowingStateLoss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = LayoutInflater.from(context)
        val view = builder.inflate(R.layout.dialog_simple_input, null)
        val title = view.findViewById<TextView>(R.id.title)
        val etContent = view.findViewById<EditText>(R.id.etContent)
        val btnSave = view.findViewById<IconFontTextView>(R.id.ifBtnSave)
        val ifBntClose = view.findViewById<IconFontTextView>(R.id.ifBtnClose)
        val ifBtnClear = view.findViewById<IconFontTextView>(R.id.ifBtnClear)

        title.text = arguments?.getString("title")
        etContent.hint = arguments?.getString("hint")
        etContent.filters = arrayOf<InputFilter>(
            InputFilter.LengthFilter(arguments?.getInt("maxLength") ?: 50)
        )
        etContent.setText(arguments?.getString("text"))
        // Places the caret after any prefilled text; skipped when there is no text.
        if(!etContent.text.isNullOrEmpty()) {
            etContent.setSelection(etContent.text.length)
        }

        // The keyboard is requested on attachment rather than right away, because the dialog
        // window has not been shown yet at this point.
        etContent.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View?) {
                v?.openInputMethod()
            }

            override fun onViewDetachedFromWindow(p0: View?) {
            }
        })
        ifBntClose.singleClick {
            dismissAllowingStateLoss()
        }
        btnSave.setIcon(0, 14, R.string.icon_cal_save)
        btnSave.singleClick {
            val canSaveIfEmpty =   arguments?.getBoolean("canSaveIfEmpty") ?: false
            // Whitespace-only input counts as blank. With canSaveIfEmpty, the callback gets "" but
            // the dialog stays open; otherwise the field is cleared and a toast asks for content.
            // Non-blank text is passed exactly as typed, surrounding spaces included, and the
            // dialog then closes.
            if(etContent.text.isNullOrBlank()){
                if(canSaveIfEmpty){
                    block?.invoke("")
                }else{
                    etContent.setText("")
                    ToastUtils.showToast("请输入内容")
                }
                return@singleClick
            }
            block?.invoke(etContent.text.toString())
            dismissAllowingStateLoss()

        }
        ifBtnClear.singleClick {
            etContent.setText("")
        }

        //建立界面树状观察者
        view.viewTreeObserver
            //建立整体布局监听器
            .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override//界面显示或隐藏时回调此方法，这里只检测键盘的状态
                fun onGlobalLayout() {
                    val decorView = dialog?.window?.decorView
                    val r = Rect()
                    decorView?.getWindowVisibleDisplayFrame(r)
                    val decorViewDisplayHeight = r.height()

                    //比较上次窗口可视高度和当前窗口可视高度
                    if (decorViewVisibleHeight != 0) {
                        // Example: the baseline is 1800 px, the keyboard opens and the height
                        // drops to 1000, so the flag becomes true; when it returns to 1800 the
                        // flag becomes false. Equal heights also reset the flag to false.
                        if (decorViewVisibleHeight > r.height()) {
                            isKeyBoardShowing = true
                        } else {
                            isKeyBoardShowing = false
                        }
                    }
                    //刷新上次布局的可视高度
                    decorViewVisibleHeight = decorViewDisplayHeight?:0
                }
            })
        return object : Dialog(requireContext(), R.style.Dialog_Global) {
            override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
                if (isKeyBoardShowing) {
                    val rect = Rect()
                    etContent.getGlobalVisibleRect(rect)
                    val x = ev.rawX
                    val y = ev.rawY
                    // The comparisons are strict, so a touch exactly on the field's edge counts as
                    // outside it.
                    val isNotEditText = !(x > rect.left && x < rect.right && y > rect.top && y < rect.bottom)
                    if (isNotEditText) etContent.closeInputMethod()

                }
                // The touch still reaches the views after the keyboard is closed, so buttons
                // tapped while typing keep working.
                return super.dispatchTouchEvent(ev)
            }


            // Covers dismissals that go straight to the Dialog, such as cancel, so they close the
            // keyboard too.
            override fun dismiss() {
                etContent.closeInputMethod()
                super.dismiss()
            }

        }.apply {
            this.setContentView(view)
        }
    }
    /**
     * Runs once the dialog exists and sets its window to 240dp high (converted to pixels), full
     * width and pinned to the bottom.
     */
    override fun onStart() {
        super.onStart()
        val params = dialog?.window?.attributes
        params?.height = WindowUtils.dip2Px(240f)
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.gravity = Gravity.BOTTOM
        dialog?.window?.attributes = params
        dialog?.window?.setBackgroundDrawable(ResourcesCompat.getDrawable(
            requireContext().resources, R.drawable.bg_coop_simple_input_dialog, requireContext().theme))
    }

    /**
     * If no listener is set, save with non-blank text just closes the dialog, and blank text with
     * canSaveIfEmpty does nothing.
     */
    fun setOnSaveListener(block: ((String) -> Unit)?) {
        this.block = block
    }
}
