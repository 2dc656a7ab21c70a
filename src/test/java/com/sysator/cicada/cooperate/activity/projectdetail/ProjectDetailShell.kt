package com.sysator.cicada.cooperate.activity.projectdetail

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.cooperate.activity.projectlist.ProjectListFragment
import com.sysator.cicada.cooperate.activity.projecttab.openProjectTab
import com.sysator.cicada.tools.finance.texts
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

fun toast() = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.txtToast).text.toString()

fun View.tapText(text: String) = (this as ViewGroup).let { g ->
    Thread.sleep(600) // taps count once per 500 ms of wall-clock time
    (0 until g.childCount).map { g.getChildAt(it) }.first { text in it.texts() }.performClick()
}

/** Gives the seeded user these project rights (names of ProjectOperateAccess). */
@Suppress("UNCHECKED_CAST")
fun grant(vararg rights: String) {
    (StandIn.server.collections.getValue("members").first { it["id"] == "2001" }["projectPermissions"] as MutableList<Any?>).addAll(rights)
}

private val opened = mutableListOf<ProjectDetailActivity>()

/** Opens the Projects tab and taps the project named [name], as a user would, returning its detail screen. */
fun openProject(name: String): ProjectDetailActivity {
    opened.onEach { com.sysator.cicada.utils.CicadaEventBus.unregister(it) }.clear() // earlier tests' screens stay registered
    val (main, tab) = openProjectTab()
    val list = tab.childFragmentManager.fragments.filterIsInstance<ProjectListFragment>().single { it.isResumed }
    val rv = list.requireView().findViewById<RecyclerView>(R.id.rvProject)
    (0 until rv.childCount).map { rv.getChildAt(it) }.first { name in it.texts() }.findViewById<View>(R.id.content).performClick()
    val detail = Robolectric.buildActivity(ProjectDetailActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    StandIn.idle(1)
    opened += detail
    return detail
}
