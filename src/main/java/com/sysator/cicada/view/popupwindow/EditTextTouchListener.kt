/*
 * Touch listener that opens the input method for the given edit text on every touch event.
 */
package com.sysator.cicada.view.popupwindow

import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import com.sysator.cicada.openInputMethod

/**
 * 输入框触摸时弹出键盘
 */
internal class EditTextTouchListener(private val text: AppCompatEditText) : View.OnTouchListener {

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        text.openInputMethod()
        // Returning false leaves the event unconsumed, so the view's normal touch handling still
        // runs.
        return false
    }
}
