/*
 * Follows a horizontal drag and applies it as one translationX to every child, so the menu that
 * onLayout parks past the right edge slides in with the content. onInterceptTouchEvent takes the
 * gesture from children once a move passes touch slop and is more sideways than vertical.
 * onTouchEvent does the same for touches that reach the row itself. Both share downX, downY,
 * startOffset and dragging, which onTouchEvent uses to follow the finger and snap on release.
 * moveTo is the only place that changes offset, and it keeps the shared GroupLock pointing at the
 * open row.
 */
package com.sysator.cicada.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs

/**
 * A row whose content (child 0) slides left to show the menu (child 1) laid out past its right
 * edge. Rows sharing a [GroupLock] keep at most one of them open.
 */
class SwipeLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    /**
     * One instance is shared by the rows of a list; opened holds the row whose offset is not 0, or
     * null.
     */
    class GroupLock {
        internal var opened: SwipeLayout? = null
    }

    var groupLock: GroupLock? = null

    private var swipeEnabled = true
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f
    private var startOffset = 0f
    /**
     * Runs from -menuWidth, with the menu fully shown, to 0, closed.
     */
    private var offset = 0f
    private var dragging = false

    /**
     * Reads child 1's laid-out width; with no second child it is 0, so the clamp leaves no room to
     * slide.
     */
    private val menuWidth: Int get() = if (childCount > 1) getChildAt(1).width else 0

    @JvmName("applyGroupLock")
    fun setGroupLock(lock: GroupLock) {
        groupLock = lock
    }

    fun enableSwipe() {
        swipeEnabled = true
    }

    fun disableSwipe() {
        swipeEnabled = false
        closeDrawer()
    }

    fun closeDrawer() = moveTo(0f)

    /**
     * Sets the lock when leaving 0 and clears it only if it still names this row, so closing this
     * row cannot clear another row that opened since.
     */
    private fun moveTo(value: Float) {
        offset = value
        for (i in 0 until childCount) getChildAt(i).translationX = offset
        groupLock?.let {
            if (offset != 0f) it.opened = this else if (it.opened === this) it.opened = null
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (childCount > 1) {
            val menu: View = getChildAt(1)
            // Keeps the vertical bounds FrameLayout gave the menu; e.g. a 360px row with a 120px
            // menu places it at 360..480, visible once offset reaches -120.
            menu.layout(width, menu.top, width + menu.measuredWidth, menu.bottom)
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
                startOffset = offset
                dragging = false
                // A new touch on any row closes the other open row of its group; this row keeps
                // its offset.
                groupLock?.opened?.takeIf { it !== this }?.closeDrawer()
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = ev.x - downX
                if (swipeEnabled && abs(dx) > touchSlop && abs(dx) > abs(ev.y - downY)) {
                    dragging = true
                    // Stops a scrolling parent from taking the rest of the gesture.
                    parent?.requestDisallowInterceptTouchEvent(true)
                    return true
                }
            }
            // The visible content ends at width + offset; e.g. width 360 and offset -120 put the
            // boundary at 240, so a lift left of it closes the row and a lift over the menu passes
            // to the menu.
            MotionEvent.ACTION_UP -> if (offset != 0f && ev.x < width + offset) {
                // A tap on the content of an open row closes it.
                closeDrawer()
                return true
            }
        }
        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Starts a drag here when no child took the DOWN and onInterceptTouchEvent sees no MOVE;
        // returning true while swipe is enabled keeps those MOVE events coming.
        if (!dragging && swipeEnabled && event.actionMasked == MotionEvent.ACTION_MOVE &&
            abs(event.x - downX) > touchSlop && abs(event.x - downX) > abs(event.y - downY)
        ) {
            dragging = true
            // Clears the pressed state and any pending long press begun before the drag was
            // recognised.
            isPressed = false
            cancelLongPress()
            parent?.requestDisallowInterceptTouchEvent(true)
        }
        // Without a drag the row keeps its own click handling.
        if (!dragging) return super.onTouchEvent(event) || swipeEnabled
        when (event.actionMasked) {
            // Follows the finger from the offset at DOWN, clamped; e.g. startOffset -120 and a
            // 50px drag right give -70.
            MotionEvent.ACTION_MOVE -> moveTo((startOffset + event.x - downX).coerceIn(-menuWidth.toFloat(), 0f))
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                dragging = false
                // Opens past half the menu width, else closes; with menuWidth 120, offset -61
                // opens and -60 closes.
                moveTo(if (offset < -menuWidth / 2f) -menuWidth.toFloat() else 0f)
            }
        }
        return true
    }
}
