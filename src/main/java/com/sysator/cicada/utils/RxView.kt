package com.sysator.cicada.utils

import android.view.View

/**
 * Click listeners that ignore clicks coming within [INTERVAL] ms of the last accepted one.
 */
object RxView {
    private const val INTERVAL = 500L

    interface Action1<T> {
        fun onClick(v: T)
    }

    fun setOnClickListeners(action: Action1<View>, vararg views: View) {
        var last = 0L
        val listener = View.OnClickListener {
            val now = System.currentTimeMillis()
            if (now - last >= INTERVAL) {
                last = now
                action.onClick(it)
            }
        }
        views.forEach { it.setOnClickListener(listener) }
    }
}
