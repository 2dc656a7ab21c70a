/*
 * Drives ApprovalProcessActivity under Robolectric, after StandIn.start and a legacy-firm sign-in.
 * The activity is built from its own open intent, and the looper is drained so the list can fill.
 * The test then taps the single listed process and reads the result the activity hands back to its
 * caller.
 */
package com.sysator.cicada.tools.approval.process

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.tools.finance.cells
import com.sysator.cicada.tools.finance.signInLegacyFirm
import com.sysator.cicada.tools.finance.tap
import com.sysator.cicada.tools.finance.text
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ApprovalProcessActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
        signInLegacyFirm()
    }

    @Test
    fun listsTheProcessesOfTheKindAndReturnsThePickedOne() {
        // setup() carries the activity to resumed, but the rows are read only after StandIn.idle,
        // so the assertions see whatever the load posted to the looper.
        val activity = Robolectric.buildActivity(ApprovalProcessActivity::class.java,
            ApprovalProcessActivity.open(RuntimeEnvironment.getApplication(), "", 5, "5001")).setup().get()
        StandIn.idle()
        val rows = activity.findViewById<RecyclerView>(R.id.recyclerView).cells(R.id.txtName)
        assertEquals(listOf("合同审批流程"), rows.map { it.text(R.id.txtName) })
        // Tapping the only row has to finish the activity with RESULT_OK and a parcelable process
        // extra whose id is 8102.
        rows.single().tap()
        StandIn.idle()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("8102", shadowOf(activity).resultIntent.getParcelableExtra<ApprovalProcessBean>("process")!!.id)
    }
}
