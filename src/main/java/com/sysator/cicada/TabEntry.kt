/*
 * Gives CommonTabLayout a tab with a fixed title and an icon id of 0 for both states.
 */
package com.sysator.cicada

import com.flyco.tablayout.listener.CustomTabEntity

/** A text-only tab for CommonTabLayout. */
class TabEntry(private val title: String) : CustomTabEntity {
    override fun getTabTitle(): String = title
    override fun getTabSelectedIcon(): Int = 0
    override fun getTabUnselectedIcon(): Int = 0
}
