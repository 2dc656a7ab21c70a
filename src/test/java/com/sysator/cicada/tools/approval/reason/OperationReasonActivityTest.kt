/*
 * Checks that OperationReasonActivity lists the two stop reasons it gets after a legacy-firm
 * sign-in, and that picking one hands its name back through the result intent.
 */
package com.sysator.cicada.tools.approval.reason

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
class OperationReasonActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
        signInLegacyFirm()
    }

    @Test
    fun listsTheStopReasonsAndReturnsThePickedOne() {
        val activity = Robolectric.buildActivity(OperationReasonActivity::class.java,
            OperationReasonActivity.open(RuntimeEnvironment.getApplication(), "", 3)).setup().get()
        // The list is empty until the looper is drained, so the rows are collected only after
        // StandIn.idle.
        StandIn.idle()
        val rows = activity.findViewById<RecyclerView>(R.id.recyclerView).cells(R.id.txtName)
        assertEquals(listOf("当事人和解", "委托人撤回委托"), rows.map { it.text(R.id.txtName) })
        // The second row is tapped, so the returned reasonName must be that row's text, not the
        // first one's.
        rows[1].tap()
        StandIn.idle()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("委托人撤回委托", shadowOf(activity).resultIntent.getStringExtra("reasonName"))
    }
}
