/*
 * A RecyclerView whose interception of touch events can be switched off at runtime through
 * setUserEnable. While it is off, the list never claims a gesture from its children. Interception
 * results and window focus changes are logged.
 */
package com.sysator.cicada.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.utils.LogUtils

class RecycleViewTouchImp : RecyclerView {
    /**
     * 是否开启
     */
    var isUserInputEnable: Boolean? = true

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val enabled = isUserInputEnabled()
        // Short-circuit: when disabled, the parent check is skipped and false is returned, so
        // touches keep flowing to the child views.
        val intercept = enabled && super.onInterceptTouchEvent(ev)
        LogUtils.e(
            "==onInterceptTouchEvent==",
            "$intercept,isUserInputEnable = $enabled ,together = $intercept"
        )
        return intercept
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        LogUtils.e("==onWindowFocus==", hasWindowFocus.toString())
        super.onWindowFocusChanged(hasWindowFocus)
    }

    /**
     * 设置是否允许拦截触摸事件.
     */
    fun setUserEnable(isUserEnable: Boolean) {
        // The flag is read on each later intercept call, so the change applies from the next touch
        // event.
        isUserInputEnable = isUserEnable
    }

    /**
     * 获取是否允许拦截触摸事件.
     */
    private fun isUserInputEnabled(): Boolean {
        return isUserInputEnable!!
    }

}
