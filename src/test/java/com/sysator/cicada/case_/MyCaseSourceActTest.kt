/*
 * Opens MyCaseSourceAct from the case-source tab's second title action and checks its tabs. Each
 * tab shows a count per status, empty where there are none, and for each selected tab the rows
 * that its fragment shows. The fragments are told apart by their optional status argument, which
 * is absent for 全部.
 */
package com.sysator.cicada.case_

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.main.openMainAfterSignIn
import com.sysator.cicada.tools.finance.cells
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MyCaseSourceActTest {

    @Before
    fun setUp() {
        StandIn.start()
    }

    @Test
    fun myCaseSourcesCountedAndListedByStatus() {
        val main = openMainAfterSignIn()
        main.findViewById<View>(R.id.tabCaseSource).performClick()
        StandIn.idle(1)
        main.findViewById<View>(R.id.iftActionSecond).performClick()
        // The second title action starts the screen from the main activity, and the screen is
        // built from that queued intent.
        val my = Robolectric.buildActivity(MyCaseSourceAct::class.java, shadowOf(main).nextStartedActivity).setup().get()
        StandIn.idle(1)
        val tabs = my.findViewById<TabLayout>(R.id.mTabLayout)
        fun tab(i: Int, id: Int) = tabs.getTabAt(i)!!.customView!!.findViewById<TextView>(id).text.toString()
        // The seeded account has one source and it is already passed, so 全部 and 已通过 count 1 and
        // 已申请 shows an empty count.
        assertEquals(listOf("全部" to "1", "已申请" to "", "已通过" to "1"), (0..2).map { tab(it, R.id.mTvTabName) to tab(it, R.id.mTvTabCount) })
        // shown selects a tab, idles, and finds the fragment whose status argument equals status,
        // with null meaning no argument. It then flattens each row's overview, state and
        // empty-message texts, skipping views the row does not have.
        fun shown(tab: Int, status: Int?) = tabs.getTabAt(tab)!!.select().also { StandIn.idle(1) }.let { my.supportFragmentManager.fragments.filterIsInstance<MyCaseSourceFrag>()
            .first { f -> f.arguments?.takeIf { it.containsKey("status") }?.getInt("status") == status }
            .requireView().findViewById<RecyclerView>(R.id.mRecyclerView).cells().flatMap { row ->
                listOf(R.id.mTvOverview, R.id.mTvState, R.id.txtEmptyMessage).mapNotNull { row.findViewById<TextView>(it)?.text?.toString() } } }
        assertEquals(listOf("员工追讨加班费", "已通过"), shown(0, null))
        assertEquals(listOf("员工追讨加班费", "已通过"), shown(2, 2))
        // Status 1 has no sources, so its list holds only the empty row with 暂无数据.
        assertEquals(listOf("暂无数据"), shown(1, 1))
    }
}
