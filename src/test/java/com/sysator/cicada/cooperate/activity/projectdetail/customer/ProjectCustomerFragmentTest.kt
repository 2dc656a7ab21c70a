/*
 * Tests a project's customer tab, which lists the customer and the opposite party and whose edit
 * button starts EditCustomerActivity for a result. The opposite party is renamed there,
 * conflict-checked and saved, and then the stored project 5001 is checked. Finally the result is
 * handed back to the detail screen, and the tab is expected to show the new name.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.customer

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.viewpager.widget.ViewPager
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.cooperate.activity.projectdetail.grant
import com.sysator.cicada.cooperate.activity.projectdetail.openProject
import com.sysator.cicada.tools.finance.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class ProjectCustomerFragmentTest {

    @Before
    fun setUp() {
        StandIn.start()
    }

    @Test
    fun customerTabShowsCustomersAndOppositePartyAndEditSavesTheParty() {
        grant("EDIT_CUSTOMER")
        val detail = openProject("张三合同纠纷案")
        // Page 1 of the pager is the customer tab.
        detail.findViewById<ViewPager>(R.id.mViewPager).currentItem = 1
        StandIn.idle(1)
        val tab = detail.supportFragmentManager.fragments.filterIsInstance<ProjectCustomerFragment>().single()
        val shown = tab.requireView().texts()
        assertTrue(shown.toString(), shown.containsAll(listOf("示例科技有限公司", "李某")))

        tab.requireView().findViewById<View>(R.id.iftEdit).performClick()
        // The request is kept so that the same intent can carry the result back to the detail
        // screen later.
        val request = shadowOf(detail).nextStartedActivityForResult
        val edit = Robolectric.buildActivity(EditCustomerActivity::class.java, request.intent).setup().get()
        StandIn.idle(1)
        // The name field is looked up inside llOppositeContainer, the opposite-party section of
        // the form.
        edit.findViewById<View>(R.id.llOppositeContainer).findViewById<EditText>(R.id.etOppositeName).setText("李某某")
        // A changed party needs a new conflict check before saving.
        edit.findViewById<View>(R.id.mTvCheckConflict).performClick()
        StandIn.idle(1)
        edit.findViewById<View>(R.id.iftSave).performClick()
        StandIn.idle(1)
        // oppositeParty is stored as a list of names, so the single renamed party is compared as a
        // one-item list.
        assertEquals(listOf("李某某"), StandIn.server.collections.getValue("projects").first { it["id"] == "5001" }["oppositeParty"])
        assertTrue(edit.isFinishing)

        // Handing back RESULT_OK is what the last assertion relies on for the tab to show the
        // renamed party.
        shadowOf(detail).receiveResult(request.intent, Activity.RESULT_OK, null)
        StandIn.idle(1)
        assertTrue("李某某" in tab.requireView().texts())
    }
}
