/*
 * Closes the soft keyboard, and by default clears focus, when a tap lands outside the focused
 * EditText and every excluded view. Touch events passed to dispatchMotionEvent go through a lazily
 * built GestureDetector. Its onDown sets an isIntercept flag that onSingleTapUp and onScroll then
 * read and reset, so the three calls share state across one gesture. The detector reports an event
 * as consumed only while the keyboard is visible.
 */
package com.sysator.cicada

import android.app.Activity
import android.graphics.Rect
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.EditText

import com.sysator.cicada.utils.WindowUtils

class GestureDetectorHolder(val activity: Activity) {
    // 用于检测EditText点击取消焦点的外部View
    var excludeViews = hashSetOf<View?>()

    // 滚动时自动关闭键盘
    var closeWhenScroll = false

    // 点击空白处是否同时取消EditText焦点
    var shouldClearFocus = true

    private val detector: GestureDetector by lazy {
        var isIntercept = false
        object : GestureDetector(activity,
            object : SimpleOnGestureListener() {
                val outRect = Rect()

                override fun onDown(e: MotionEvent): Boolean {
                    var result = false
                    if (activity.currentFocus is EditText) {
                        // The focused field joins the exclude set, so touching it never counts as
                        // outside; nothing here removes entries later.
                        excludeViews.add(activity.currentFocus)
                        val v: View? = excludeViews.filterNotNull()
                            .firstOrNull {
                                it.getGlobalVisibleRect(outRect)
                                outRect.contains(e.x.toInt(), e.y.toInt())
                            }
                        isIntercept = v == null
                        if (isIntercept) {
                            result = true
                        }
                    }
                    return result
                }

                override fun onSingleTapUp(e: MotionEvent): Boolean {
                    val value = isIntercept
                    (activity.currentFocus as? EditText)?.takeIf { value }?.let {
                        if (shouldClearFocus) it.closeInputMethodAndClearFocus() else it.closeInputMethod()
                    }
                    return value
                }
                // 将ScrollEvent转化为DownEvent
                override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                    // The first scroll after an intercepted down clears the flag, so the later
                    // tap-up no longer closes the keyboard, and rewrites e2 as a down at e1's raw
                    // position.
                    if (isIntercept && e1 != null) {
                        isIntercept = false
                        e2.action = MotionEvent.ACTION_DOWN
                        e2.setLocation(e1.rawX, e1.rawY)
                    }
                    if (closeWhenScroll) {
                        activity.currentFocus?.closeInputMethod()
                    }
                    return false
                }
            }) {
            override fun onTouchEvent(ev: MotionEvent): Boolean {
                val inputVisible = activity.currentFocus?.let { WindowUtils.isInputVisible(it) } ?: false
                // The non-short-circuit and still runs super.onTouchEvent while the keyboard is
                // hidden, so gesture tracking continues.
                return super.onTouchEvent(ev) and inputVisible
            }
        }.apply {
            // Long press is disabled so a held touch still ends in onSingleTapUp.
            setIsLongpressEnabled(false)
        }
    }

    fun dispatchMotionEvent(event: MotionEvent, vararg views: View?): Boolean {
        // A consumed event returns whether it lies inside any given view, false when none are
        // given; an unconsumed event always returns true.
        return if (detector.onTouchEvent(event)) {
            views.filterNotNull().any {
                val outRect = Rect()
                it.getGlobalVisibleRect(outRect)
                outRect.contains(event.x.toInt(), event.y.toInt())
            }
        } else true
    }
}
