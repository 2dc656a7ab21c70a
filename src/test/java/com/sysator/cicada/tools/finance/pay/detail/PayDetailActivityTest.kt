/*
 * Drives the expense detail screen for two records of the signed-in firm. Record 6901 must show
 * its header and, through the right-hand action menu, send an urge that lands in finance_urges.
 * Record 6902, once its stored status is set to 4, must offer 删除 in the same menu and be gone from
 * finance_expends after the confirmation dialog's positive button is pressed. StandIn.idle is
 * called between steps, so assertions read views and collections only after the screen's pending
 * work has run.
 */
package com.sysator.cicada.tools.finance.pay.detail

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.main.tapPopupItem
import com.sysator.cicada.tools.finance.cells
import com.sysator.cicada.tools.finance.signInLegacyFirm
import com.sysator.cicada.tools.finance.tap
import com.sysator.cicada.tools.finance.text
import com.sysator.cicada.view.TitleAndMessageDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.sysator.cicada.tools.finance.lastToast

@RunWith(RobolectricTestRunner::class)
class PayDetailActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
        signInLegacyFirm()
    }

    @Test
    fun pendingExpenseShowsItsDetailAndCanBeUrged() {
        val activity = Robolectric.buildActivity(PayDetailActivity::class.java, PayDetailActivity.getIntent(RuntimeEnvironment.getApplication(), "6901")).setup().get()
        StandIn.idle()
        // The header is the one cell that holds txtPayMoneyValue; single() fails the test if the
        // list shows no such cell or more than one.
        val header = activity.findViewById<RecyclerView>(R.id.recyclerView).cells(R.id.txtPayMoneyValue).single()
        // Title, amount and time are joined with spaces, so one assertion checks all three: 差旅费,
        // 420.00元 and 2024.05.12.
        assertEquals("差旅费 420.00元 2024.05.12", listOf(R.id.txtTitle, R.id.txtPayMoneyValue, R.id.txtTimeValue).joinToString(" ") { header.text(it) })

        activity.findViewById<View>(R.id.iftActionRight).tap()
        StandIn.idle(1)
        tapPopupItem("催办")
        assertEquals("您的催办发送成功", lastToast())
        // The urge body must equal this map exactly: record id 6901, approve_type 8 and approve_id
        // 7101. Because single() is used, this also proves exactly one urge was stored.
        assertEquals(mapOf("finance_id" to "6901", "approve_type" to "8", "approve_id" to "7101"), StandIn.server.collections["finance_urges"]!!.single())

        // A rejected expense offers deletion; before, its menu never listed "删除".
        StandIn.server.collections["finance_expends"]!!.first { it["id"] == "6902" }["status"] = 4
        // The status is changed on the server record before this activity is built, so the new
        // screen loads the record already in its rejected state.
        val rejected = Robolectric.buildActivity(PayDetailActivity::class.java, PayDetailActivity.getIntent(RuntimeEnvironment.getApplication(), "6902")).setup().get()
        StandIn.idle()
        rejected.findViewById<View>(R.id.iftActionRight).tap()
        StandIn.idle(1)
        tapPopupItem("删除")
        StandIn.idle()
        // The delete confirmation is a TitleAndMessageDialog fragment, found by type among the
        // activity's fragments rather than through ShadowDialog.
        val confirm = rejected.supportFragmentManager.fragments.filterIsInstance<TitleAndMessageDialog>().single()
        (confirm.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        StandIn.idle(1)
        // Deleting removes the whole record from the collection rather than changing its status.
        assertFalse(StandIn.server.collections["finance_expends"]!!.any { it["id"] == "6902" })
    }
}
