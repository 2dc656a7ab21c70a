/*
 * Displays a key, a value and a right-arrow icon inflated from one layout. Tapping the key runs
 * onClicked. Disabling the panel disables the key and removes the arrow.
 */
package com.sysator.cicada.view.panels

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.sysator.cicada.R
import com.sysator.cicada.singleClick
import com.sysator.cicada.view.iconfont.IconFontTextView

/**
 * 右箭头面板，包含key、value和右箭头；
 * 通过onClicked设置key的点击事件；
 */
open class RightAllowPanel @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    // <属性key>
    protected val txtKey: TextView
    // <属性value>
    protected val txtValue: TextView
    // <右箭头>
    protected val iftRightAllow: IconFontTextView

    /**
     * Read at click time, so it can be set or replaced after construction. While it is null, taps
     * do nothing.
     */
    var onClicked:(()->Unit)? = null
    init {
        val rootView = View.inflate(context, R.layout.view_right_allow_panle, this)
        txtKey = rootView.findViewById(R.id.txtKey)
        singleClick(txtKey) { onClicked?.invoke() }
        txtValue = rootView.findViewById(R.id.txtValue)
        iftRightAllow = rootView.findViewById(R.id.iftRightAllow)
    }
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        txtKey.isEnabled = enabled
        // Uses GONE rather than INVISIBLE, so the arrow's space is released while the panel is
        // disabled.
        iftRightAllow.visibility = if (enabled) View.VISIBLE else View.GONE
    }
    fun setKey(key: String) { txtKey.text = key }
    fun getKey(): String = txtKey.text.toString()

    fun setValue(value: String) { txtValue.text = value }
    fun getValue(): String = txtValue.text.toString()

    fun setHint(hint:CharSequence?) { txtValue.hint = hint }
}
