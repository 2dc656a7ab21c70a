/*
 * Reusable key/value row: construction inflates the layout into this LinearLayout once, and
 * setKeyValue only replaces the text of the two labels.
 */
package com.sysator.cicada.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.sysator.cicada.R

class KeyValueGroupView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0): LinearLayout(context, attrs, defStyle) {
    private lateinit var tvKey: TextView
    private lateinit var tvValue: TextView

    init {
        // Attaching to this view makes the inflated labels its children, so the lookups below can
        // find them.
        LayoutInflater.from(context).inflate(R.layout.key_value_view, this, true)
        tvKey = findViewById(R.id.key)
        tvValue = findViewById(R.id.value)
    }

    fun setKeyValue(key: String, value: String) {
        tvKey.text = key
        tvValue.text = value
    }
}
