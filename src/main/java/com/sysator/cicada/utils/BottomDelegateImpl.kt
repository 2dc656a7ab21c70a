/*
 * Shows messages in one reused bottom toast, built lazily from the app context with a custom
 * layout and background, 128 dp above the bottom edge. preMessage and preTime carry state between
 * calls, so the same text shown again within a second is dropped.
 */
package com.sysator.cicada.utils

import android.view.Gravity
import android.view.LayoutInflater
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.sysator.cicada.CicadaApp
import com.sysator.cicada.R
import com.sysator.cicada.view.iconfont.IconFontTextView

class BottomDelegateImpl : ToastDelegate {

    private var preTime: Long = 0
    private var preMessage: String = ""
    private val bottomToast: Toast by lazy {
        Toast(CicadaApp.getMyApplicationContext()).apply {
            val tView = LayoutInflater.from(CicadaApp.getMyApplicationContext())
                    .inflate(R.layout.view_toast, null)
            tView.background = ContextCompat.getDrawable(tView.context, R.drawable.bottom_toast_background)
            view = tView
            setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, WindowUtils.dip2Px(128f))
            duration = Toast.LENGTH_SHORT
        }
    }

    override fun show(message: String, strRes: Int, duration: Int) {
        if (preMessage == message) {
            // preTime is refreshed on every call, even a dropped one. So calls with one text at 0,
            // 800 and 1600 ms show only the first.
            if (System.currentTimeMillis() - preTime > 1000) {
                bottomToast.duration = duration
                bottomToast.show()
            }
        } else {
            // A new text is shown at once, with whatever duration the toast last had.
            preMessage = message
            val txtContent = bottomToast.view.findViewById<IconFontTextView>(R.id.txtToast)
            txtContent.text = message
            bottomToast.show()
        }
        preTime = System.currentTimeMillis()

    }

}
