/*
 * Inflates layoutRes against parent only to read its layout width, then wraps it in a focusable
 * PopupWindow that fills the height and uses the popuwin_anim_right animation style. Callers
 * adjust the window through init, open it with show and close it with dismiss.
 */
package com.sysator.cicada.view.popupwindow

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.sysator.cicada.R

/**
 * A full-height panel that slides in from the right edge of the window holding [parent], showing
 * [layoutRes] as [containerView].
 */
open class RightPopWindow(private val parent: ViewGroup, layoutRes: Int) {
    /**
     * attachToRoot is false, so the view is not added to parent but still receives LayoutParams
     * from it, which supply the width read below.
     */
    val containerView: View = LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)

    /**
     * Takes the width of the layout's root, e.g. a fixed width in XML; with no LayoutParams it
     * falls back to MATCH_PARENT.
     */
    val popupWindow = PopupWindow(
        containerView,
        containerView.layoutParams?.width ?: ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT,
        true
    ).apply {
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        animationStyle = R.style.popuwin_anim_right
    }

    fun init(block: (PopupWindow) -> Unit) = block(popupWindow)

    fun show(onShown: () -> Unit) {
        popupWindow.showAtLocation(parent, Gravity.END or Gravity.TOP, 0, 0)
        // onShown runs as soon as showAtLocation returns, not when the enter animation ends.
        onShown()
    }

    fun dismiss() = popupWindow.dismiss()

    fun setOnDismissListener(listener: PopupWindow.OnDismissListener) = popupWindow.setOnDismissListener(listener)
}
