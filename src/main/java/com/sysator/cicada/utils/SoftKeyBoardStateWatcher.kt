package com.sysator.cicada.utils

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

/**
 * Reports the soft keyboard opening and closing, judged by how much of [root] the window hides.
 */
class SoftKeyBoardStateWatcher(private val root: View?) : ViewTreeObserver.OnGlobalLayoutListener {
    interface SoftKeyboardStateListener {
        fun onSoftKeyboardOpened(keyboardHeightInPx: Int)
        fun onSoftKeyboardClosed()
    }

    private val listeners = ArrayList<SoftKeyboardStateListener>()
    private var opened = false

    init {
        root?.viewTreeObserver?.addOnGlobalLayoutListener(this)
    }

    fun addSoftKeyboardStateListener(listener: SoftKeyboardStateListener) {
        listeners.add(listener)
    }

    override fun onGlobalLayout() {
        val view = root ?: return
        val visible = Rect().also { view.getWindowVisibleDisplayFrame(it) }
        val height = view.rootView.height - visible.bottom
        // More than a quarter of the screen hidden counts as a keyboard.
        if (!opened && height > view.rootView.height / 4) {
            opened = true
            listeners.forEach { it.onSoftKeyboardOpened(height) }
        } else if (opened && height <= view.rootView.height / 4) {
            opened = false
            listeners.forEach { it.onSoftKeyboardClosed() }
        }
    }
}
