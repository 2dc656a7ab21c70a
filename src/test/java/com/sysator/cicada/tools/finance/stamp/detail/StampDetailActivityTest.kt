/*
 * Opens the stamp request detail for record 6304 with a second id 1001, and checks the header's
 * type, number and count. It then urges the request from the action menu. The urge must show the
 * success toast and leave exactly one finance_urges record, with approve_type 4 and approve_id
 * 7002; the expense urge tested elsewhere uses 8.
 */
package com.sysator.cicada.tools.finance.stamp.detail

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.main.tapPopupItem
import com.sysator.cicada.tools.finance.cells
import com.sysator.cicada.tools.finance.lastToast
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

@RunWith(RobolectricTestRunner::class)
class StampDetailActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
        signInLegacyFirm()
    }

    @Test
    fun pendingStampRequestShowsItsDetailAndCanBeUrged() {
        val intent = StampDetailActivity.getIntent(RuntimeEnvironment.getApplication(), "6304", "1001")
        val activity = Robolectric.buildActivity(StampDetailActivity::class.java, intent).setup().get()
        StandIn.idle()
        // The header is the only cell that holds txtNumberValue.
        val header = activity.findViewById<RecyclerView>(R.id.recyclerView).cells(R.id.txtNumberValue).single()
        // Type, number and count are joined with spaces: 公章, YZ-2024-04 and 3.
        assertEquals("公章 YZ-2024-04 3", listOf(R.id.txtTitle, R.id.txtNumberValue, R.id.txtCountValue).joinToString(" ") { header.text(it) })

        activity.findViewById<View>(R.id.iftActionRight).tap()
        StandIn.idle(1)
        tapPopupItem("催办")
        assertEquals("您的催办发送成功", lastToast())
        // The whole map must match, so any extra field in the urge body would fail this assertion.
        assertEquals(mapOf("finance_id" to "6304", "approve_type" to "4", "approve_id" to "7002"), StandIn.server.collections["finance_urges"]!!.single())
    }
}
