/*
 * Opens the project hub, switches its pager to the 设置 tab, taps the basic-info row in
 * ProjectMoreFragment and builds the activity that tap started as the caller's screen class. The
 * edit tests share this path. Callers must have started and signed in to StandIn first.
 */
package com.sysator.cicada.lawcase.create.project

import android.app.Activity
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.lawcase.openProjectHub
import com.sysator.cicada.project.more.ProjectMoreFragment
import com.sysator.cicada.tools.finance.bindServices
import com.sysator.cicada.tools.finance.tap
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** ProjectDetailActivity.open -> 设置 tab -> 基本信息 row: the edit screen the settings tab picks by the project's type, set up. */
internal fun <T : Activity> openProjectEdit(screen: Class<T>, projectId: String, name: String): T {
    bindServices()
    val detail = openProjectHub(projectId, name)
    val pager = detail.findViewById<ViewPager>(R.id.pager_container)
    // The tab index is found by its title, not fixed, so it follows the adapter's order; first
    // throws if no tab is titled 设置.
    pager.currentItem = (0 until pager.adapter!!.count).first { pager.adapter!!.getPageTitle(it) == "设置" }
    StandIn.idle(1)
    // Looked up after the idle, so the settings page's fragment is attached by then.
    val more = detail.supportFragmentManager.fragments.first { it is ProjectMoreFragment }
    more.requireView().findViewById<View>(R.id.layoutBaseInfo).tap()
    // Robolectric only records the started intent, so the screen is built from it; screen must
    // match the class that intent targets.
    val edit = Robolectric.buildActivity(screen, shadowOf(detail).nextStartedActivityForResult.intent).setup().get()
    StandIn.idle(1)
    return edit
}
