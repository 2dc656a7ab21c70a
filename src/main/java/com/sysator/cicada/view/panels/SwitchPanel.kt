/*
 * Shows a key label with a set of tabs whose labels come from `titles`. Selecting a tab reports
 * that pair's value through `onTabSelected`. `select` picks a tab by value or by predicate, and
 * setting `titles` rebuilds the tabs. The enabled state switches between the tabs and a plain
 * value text, and `setValue` turns the tabs off.
 */
package com.sysator.cicada.view.panels

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.tabs.TabLayout
import com.sysator.cicada.R

class SwitchPanel @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val txtKey: TextView
    private val tabLayout: TabLayout
    private val txtValue: TextView

    @JvmField var onTabSelected: ((Any) -> Unit)? = null
    fun setOnTabSelected(l: ((Any) -> Unit)?) { onTabSelected = l }

    init {
        val rootView = inflate(context, R.layout.view_switch_panle, this)
        txtKey = rootView.findViewById(R.id.txtKey)
        tabLayout = rootView.findViewById(R.id.switchTabLayout)
        txtValue = rootView.findViewById(R.id.txtValue)

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {}

            override fun onTabUnselected(tab: TabLayout.Tab?) {}

            override fun onTabSelected(tab: TabLayout.Tab) {
                // Guards against a tab index that has no matching entry in `titles`.
                if (tab.position < 0 || titles.size <= tab.position) return
                this@SwitchPanel.onTabSelected?.invoke(titles[tab.position].first)
            }
        })
    }

    fun getKey() = txtKey.text.toString()

    fun setKey(key: String) {
        txtKey.text = key
    }

    fun getValue() = txtValue.text.toString()

    fun setValue(value: String) {
        txtValue.text = value
        // Setting a value disables the panel, which hides the tabs in favour of the text.
        isEnabled = false
    }

    fun select(obj: Any?) {
        select { it == obj }
    }

    fun select(predicate: (Any) -> Boolean) {
        val index = titles.indexOfFirst { predicate.invoke(it.first) }
        // Skips values that are missing or have no tab, and the tab already selected, so the
        // listener does not fire again for the same tab.
        if (index < 0 || tabLayout.tabCount <= index || index == tabLayout.selectedTabPosition) return
        val tab = tabLayout.getTabAt(index)
        tab?.select()
    }

    var titles = arrayOf<Pair<Any, String>>()
        set(value) {
            // Pair equality compares both value and label, so an equal array leaves the tabs and
            // their selection alone.
            if (field.contentEquals(value)) return
            // Assigned before the tabs are rebuilt, so a selection event fired while tabs are
            // added reads the new titles.
            field = value
            tabLayout.removeAllTabs()
            value.forEach {
                tabLayout.addTab(tab(tabLayout, it.second))
            }
        }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Enabled shows the tabs. Disabled shows the value text instead.
        txtValue.visibility = if (enabled) GONE else VISIBLE
        tabLayout.visibility = if (enabled) VISIBLE else GONE
    }

    private fun tab(tabLayout: TabLayout, title: String) = tabLayout.newTab().apply {
        text = title
    }

}
