/*
 * Makes TabLayout build tabs of the nested Tab type and lets callers use a listener interface
 * typed on that Tab. Each listener is wrapped in an adapter that casts the library's tab before
 * passing it on. setOnTabSelectedListener remembers its one wrapper so the next call can remove
 * it. addOnTabSelectedListener adds wrappers that are never kept, so they cannot be removed
 * through this class.
 */
package com.sysator.cicada.xtablayout

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.tabs.TabLayout

/**
 * A material [TabLayout] whose tabs and listeners use the nested [Tab] and [OnTabSelectedListener].
 */
class XTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TabLayout(context, attrs) {

    class Tab : TabLayout.Tab()

    interface OnTabSelectedListener {
        fun onTabSelected(tab: Tab)
        fun onTabUnselected(tab: Tab)
        fun onTabReselected(tab: Tab)
    }

    private var selectedListener: TabLayout.OnTabSelectedListener? = null

    /**
     * newTab, getTabAt and the wrappers all cast to Tab, which holds for tabs made here.
     */
    override fun createTabFromPool(): TabLayout.Tab = Tab()

    override fun newTab(): Tab = super.newTab() as Tab

    override fun getTabAt(index: Int): Tab? = super.getTabAt(index) as Tab?

    /** Replaces the listener set by the previous call. */
    fun setOnTabSelectedListener(listener: OnTabSelectedListener) {
        selectedListener?.let { removeOnTabSelectedListener(it) }
        selectedListener = wrap(listener).also { addOnTabSelectedListener(it) }
    }

    fun addOnTabSelectedListener(listener: OnTabSelectedListener) {
        addOnTabSelectedListener(wrap(listener))
    }

    private fun wrap(listener: OnTabSelectedListener) = object : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab) = listener.onTabSelected(tab as Tab)
        override fun onTabUnselected(tab: TabLayout.Tab) = listener.onTabUnselected(tab as Tab)
        override fun onTabReselected(tab: TabLayout.Tab) = listener.onTabReselected(tab as Tab)
    }
}
