/*
 * Turns scroll offsets of an AppBarLayout into three states and calls onStateChanged only when the
 * state differs from the last one.
 */
package com.sysator.cicada.utils

import com.google.android.material.appbar.AppBarLayout
import kotlin.math.abs

/**
 * Turns offset changes into EXPANDED / COLLAPSED / IDLE, reported only when the state changes.
 */
abstract class AppBarStateChangeListener : AppBarLayout.OnOffsetChangedListener {
    enum class State { EXPANDED, COLLAPSED, IDLE }

    /**
     * Starts as IDLE, so a first event at offset 0 reports EXPANDED, while a first event in
     * mid-scroll reports nothing.
     */
    private var current = State.IDLE

    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        val state = when {
            verticalOffset == 0 -> State.EXPANDED
            // The offset is negative as the bar scrolls up. With a range of 300, an offset of -300
            // gives COLLAPSED.
            abs(verticalOffset) >= appBarLayout.totalScrollRange -> State.COLLAPSED
            else -> State.IDLE
        }
        if (state != current) {
            current = state
            onStateChanged(appBarLayout, state, verticalOffset)
        }
    }

    abstract fun onStateChanged(appBarLayout: AppBarLayout, state: State?, verticalOffset: Int)
}
