/*
 * Moves the drawer with an offset from 0 (closed) to 1 (open), animated by slideTo. setOffset
 * applies the offset to the drawer's translation, the content scrim and the listeners. isOpened
 * changes only when an animation ends, and touch handling depends on it. Child order matters: the
 * content is drawn first, then the scrim, then the drawer.
 */
package com.sysator.cicada.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

/**
 * A drawer sliding in from the left over the content: child 0 is the content, child 1 the drawer.
 * With user control enabled a tap on the content closes an open drawer; otherwise only code does.
 */
class LeftDrawerLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    interface DrawerListener {
        fun onDrawerSlideOffset(contentView: View, drawerView: View, slideOffset: Float)
        fun onDrawerStateChanged(contentView: View, drawerView: View, newState: Int)
        fun onDrawerClosed(contentView: View, drawerView: View)
        fun onDrawerOpened(contentView: View, drawerView: View)
    }

    private val listeners = ArrayList<DrawerListener>()
    /**
     * With the default 0x99 alpha and an offset of 0.5, the scrim alpha is 76.
     */
    private var scrimColor = 0x99000000.toInt()
    private var userControlEnable = true
    private var offset = 0f
    /**
     * Only one slide runs at a time; a new one cancels the old one first.
     */
    private var animator: ValueAnimator? = null

    var isOpened = false
        private set

    private val contentView: View get() = getChildAt(0)
    private val drawerView: View get() = getChildAt(1)

    fun setScrimColor(color: Int) {
        scrimColor = color
        invalidate()
    }

    fun addDrawerListener(listener: DrawerListener) {
        listeners.add(listener)
    }

    fun setUserControlEnable(enable: Boolean) {
        userControlEnable = enable
    }

    fun openDrawer() = slideTo(1f)

    fun closeDrawer() = slideTo(0f)

    private fun slideTo(target: Float) {
        // Cancelling still runs the old animator's end listener, so listeners get IDLE and an
        // opened or closed call for the interrupted target before the new SETTLING.
        animator?.cancel()
        listeners.forEach { it.onDrawerStateChanged(contentView, drawerView, STATE_SETTLING) }
        // Starts from the current offset, so reversing mid-slide goes on smoothly. The duration is
        // always 250 ms whatever the distance.
        animator = ValueAnimator.ofFloat(offset, target).setDuration(250).apply {
            addUpdateListener { setOffset(it.animatedValue as Float) }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Set only when the slide ends, so during an opening slide touches still reach
                    // the content.
                    isOpened = target == 1f
                    this@LeftDrawerLayout.listeners.forEach {
                        it.onDrawerStateChanged(contentView, drawerView, STATE_IDLE)
                        if (isOpened) it.onDrawerOpened(contentView, drawerView) else it.onDrawerClosed(contentView, drawerView)
                    }
                }
            })
            start()
        }
    }

    private fun setOffset(value: Float) {
        offset = value
        // For a drawer 600 px wide, offset 0.5 gives -300, so half the drawer shows.
        drawerView.translationX = -drawerView.width * (1 - offset)
        invalidate()
        listeners.forEach { it.onDrawerSlideOffset(contentView, drawerView, offset) }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Applies the translation again after layout, so a drawer that is just laid out or resized
        // sits at the current offset.
        if (childCount > 1) drawerView.translationX = -drawerView.width * (1 - offset)
    }

    override fun drawChild(canvas: Canvas, child: View, drawingTime: Long): Boolean {
        val result = super.drawChild(canvas, child, drawingTime)
        if (child === contentView && offset > 0) {
            val alpha = (Color.alpha(scrimColor) * offset).toInt()
            // Keeps the scrim's RGB and replaces its alpha with the scaled value.
            canvas.drawColor(scrimColor and 0xFFFFFF or (alpha shl 24))
        }
        return result
    }

    // An open drawer keeps touches off the content.
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean =
        isOpened && ev.x > drawerView.right + drawerView.translationX

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Closes on the lift of a touch only when user control is enabled.
        if (event.action == MotionEvent.ACTION_UP && userControlEnable && isOpened) closeDrawer()
        // Consumes the whole gesture while the drawer is open, so no touch reaches the content
        // behind it.
        return isOpened
    }

    private companion object {
        /**
         * These are the same numbers that DrawerLayout uses for its idle and settling states.
         */
        const val STATE_IDLE = 0
        const val STATE_SETTLING = 2
    }
}
