/*
 * A bottom-anchored dialog shows a phone number and hands the shown text to a caller-supplied
 * callback when the call row is tapped. newInstance stores the number under "text" in the
 * arguments. onCreateDialog reads it back, wires the call and cancel clicks, and adds a layout
 * listener that tracks the window's visible height to keep a keyboard flag. onStart then stretches
 * the window to full width at the bottom of the screen. The callback lives only in a field, not in
 * the arguments, so a fragment that the system recreates has none until setOnSaveListener is
 * called again.
 */
package com.sysator.cicada.dialog

import android.app.Dialog
import android.graphics.Rect
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment

import com.sysator.cicada.R
import com.sysator.cicada.closeInputMethod
import com.sysator.cicada.singleClick
import com.sysator.cicada.view.iconfont.DrawIconFontTextView

class CallPhoneDialog : DialogFragment() {



    /**
     * Stays null until setOnSaveListener runs, so a tap before that does nothing; invoking it does
     * not dismiss the dialog.
     */
    private var block: ((String) -> Unit)? = null
    /**
     * The last visible-frame height seen by the layout listener; 0 means no layout pass has been
     * recorded yet.
     */
    private var decorViewVisibleHeight = 0
    private var isKeyBoardShowing = false


    /**
     * Routes every dismissal through the state-loss variant, so the keyboard is also closed here
     * and dismissing after the host saved its state does not throw.
     */
    override fun dismiss() {
        dismissAllowingStateLoss()
    }

    override fun dismissAllowingStateLoss() {
        // Runs before super so the dialog's views still exist; if the layout has no etContent
        // view, the lookup yields null and closing the keyboard is skipped.
        dialog?.apply {
            (findViewById<EditText>(R.id.etContent))?.let {
                closeInputMethod(it)
            }
        }
        super.dismissAllowingStateLoss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_call_phone, null)
        val mTvCancel = dialogView.findViewById<TextView>(R.id.mTvCancel)
        val mClCall = dialogView.findViewById<ConstraintLayout>(R.id.mClCall)
        val mTvCall = dialogView.findViewById<DrawIconFontTextView>(R.id.mTvCall)
        // Null when newInstance was called without a phone.
        mTvCall.text = arguments?.getString("text")
        mClCall.singleClick {
            // Sends the view's current text rather than the argument, so any later change to
            // mTvCall is what the callback receives.
            block?.invoke(mTvCall.text.toString())
        }
        mTvCancel.singleClick {
            dismissAllowingStateLoss()
        }
        //监听软键盘开关状态
        dialogView.viewTreeObserver.addOnGlobalLayoutListener {
            val r = Rect()
            // Before the dialog's window exists decorView is null, r stays empty and the height
            // reads 0, which the check below treats like "nothing stored".
            val decorView = dialog?.window?.decorView
            decorView?.getWindowVisibleDisplayFrame(r)
            // Example: a stored 1800 followed by 1100 sets the flag true, and a return to 1800
            // sets it back to false.
            val visibleHeight = r.height()
            // With no stored height yet, there is nothing to compare against. The keyboard flag
            // only updates from the second layout pass on, whenever the height changes.
            if (decorViewVisibleHeight != 0 && decorViewVisibleHeight != visibleHeight) {
                // The keyboard counts as showing when the visible frame is shorter than the last
                // recorded visible frame height.
                isKeyBoardShowing = decorViewVisibleHeight > r.height()
            }
            decorViewVisibleHeight = visibleHeight
        }
        val dialog = object : Dialog(requireContext(), R.style.Dialog_Global) {
            override fun dismiss() {
                super.dismiss()
            }

            override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
                if (isKeyBoardShowing) {
                    return super.dispatchTouchEvent(ev)
                }
                return super.dispatchTouchEvent(ev)
            }

        }
        dialog.setContentView(dialogView)
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // Done in onStart because the window exists only after onCreateDialog; the attributes are
        // assigned back so the changes take effect.
        val lp = dialog?.window?.attributes
        lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        lp?.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp?.gravity = Gravity.BOTTOM
        dialog?.window?.attributes = lp
        // A transparent window background leaves only the layout's own background visible around
        // the bottom sheet.
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)

    }


    companion object {
        fun newInstance(phone: String? = null): CallPhoneDialog {
            val dialog = CallPhoneDialog()
            val bundle = Bundle()
            bundle.putString("text", phone)
            dialog.arguments = bundle
            return dialog
        }
    }

    fun setOnSaveListener(block: (String) -> Unit) {
        this.block = block
    }
}
