/*
 * Signs in through the main screen, opens the case-source tab and checks that both pool sources
 * are listed. It then narrows them with the filter dialog: scope 劳动 and area 浙江省 宁波市 leave one
 * source. The filter dialog and the city dialog are found as child fragments of the fragment that
 * shows them. Each tap is followed by idling the main looper, so requests and fragment
 * transactions complete before the next check.
 */
package com.sysator.cicada.case_

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.dialog.CaseSourceFilterDialog
import com.sysator.cicada.dialog.SelectCityDialog
import com.sysator.cicada.main.openMainAfterSignIn
import com.sysator.cicada.tools.finance.cells
import com.sysator.cicada.tools.finance.tap
import com.sysator.cicada.tools.finance.text
import com.sysator.cicada.tools.finance.texts
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A 1600dp-tall screen, so every expected row can be laid out and found among a list's cells.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class CaseSourceFragTest {

    @Before
    fun setUp() {
        StandIn.start()
    }

    @Test
    fun caseSourceTabListsThePoolSources() {
        val main = openMainAfterSignIn()
        main.findViewById<View>(R.id.tabCaseSource).performClick()
        StandIn.idle(1)
        // The tab's fragment is looked up by type among the main screen's fragments, not by tag.
        val frag = main.supportFragmentManager.fragments.first { it is CaseSourceFrag }
        assertEquals(listOf("拖欠货款五万元", "员工追讨加班费"), frag.requireView().texts(R.id.mTvOverview))
        assertEquals(listOf("个人客户", "企业客户"), frag.requireView().texts(R.id.mTvClientTitle))

        // iftActionFirst on the main title bar opens the filter dialog inside the case-source
        // fragment's child fragment manager.
        main.findViewById<View>(R.id.iftActionFirst).performClick()
        StandIn.idle(1)
        val filter = frag.childFragmentManager.fragments.filterIsInstance<CaseSourceFilterDialog>().single()
        val scopes = filter.requireView().findViewById<RecyclerView>(R.id.recyclerViewFilter)
        assertEquals(listOf("全部", "民事", "劳动", "刑事"), scopes.cells(R.id.tvName).map { it.text(R.id.tvName) })
        // Selects the scope row by its text, not by position, so the order checked above does not
        // decide which row is tapped.
        scopes.cells(R.id.tvName).first { it.text(R.id.tvName) == "劳动" }.tap()
        filter.requireView().findViewById<View>(R.id.mTvLocation).tap()
        StandIn.idle(1)
        val city = filter.childFragmentManager.fragments.filterIsInstance<SelectCityDialog>().single().requireView()
        val areas = city.findViewById<RecyclerView>(R.id.mRecyclerView)
        // Taps a row by its name and idles; after 浙江省 the same list is expected to offer 宁波市, and
        // picking that city completes the choice.
        fun pick(name: String) = areas.cells(R.id.mTvName).first { it.text(R.id.mTvName) == name }.findViewById<View>(R.id.mTvName).tap().also { StandIn.idle(1) }
        assertEquals(listOf("北京市", "浙江省"), areas.cells(R.id.mTvName).map { it.text(R.id.mTvName) })
        pick("浙江省")
        pick("宁波市")
        city.findViewById<View>(R.id.btnConfirm).tap()
        StandIn.idle(1)
        // The confirmed area is written back as province and city joined by a space.
        assertEquals("浙江省 宁波市", filter.requireView().text(R.id.mTvLocation))
        filter.requireView().findViewById<View>(R.id.btnEnsure).tap()
        StandIn.idle(1)
        // After applying the filter, only the source matching both the scope and the city is
        // expected to remain.
        assertEquals(listOf("员工追讨加班费"), frag.requireView().texts(R.id.mTvOverview))
    }
}
