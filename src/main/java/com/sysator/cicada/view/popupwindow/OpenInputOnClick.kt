/*
 * Click handler, used as a (View) -> Unit, that opens the input method for its edit text and
 * ignores the clicked view.
 */
package com.sysator.cicada.view.popupwindow

import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import com.sysator.cicada.openInputMethod

/**
 * 打开输入法
 */
internal class OpenInputOnClick(private val text: AppCompatEditText) :
    (View) -> Unit {
    override fun invoke(it: View) {
        text.openInputMethod()
    }
}
