/*
 * Sets invoice 6503 to status 6 in the server collections, opens it and checks the voided header.
 * It then deletes the invoice through the ✓ menu and the confirmation dialog. Finally it expects
 * the record to be gone and the screen to be finishing with RESULT_OK.
 */
package com.sysator.cicada.tools.finance.invoice.detail

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.main.tapPopupItem
import com.sysator.cicada.tools.finance.cells
import com.sysator.cicada.tools.finance.signInLegacyFirm
import com.sysator.cicada.tools.finance.tap
import com.sysator.cicada.tools.finance.text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class InvoiceDetailActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
        signInLegacyFirm()
    }

    @Test
    fun voidedInvoiceShowsItsDetailAndCanBeDeleted() {
        val invoices = StandIn.server.collections["finance_invoices"]!!
        // The status is set before the activity is built, so the detail load reads it. With 6, the
        // header shows 当前状态：已作废.
        invoices.first { it["id"] == "6503" }["status"] = 6
        val activity = Robolectric.buildActivity(InvoiceDetailActivity::class.java, InvoiceDetailActivity.getIntent(RuntimeEnvironment.getApplication(), "6503")).setup().get()
        StandIn.idle()
        val header = activity.findViewById<RecyclerView>(R.id.recyclerView).cells(R.id.txtAmountValue).single()
        assertEquals("当前状态：已作废 FP-0000 1,200.00元 王五", listOf(R.id.txtStatus, R.id.txtNumberValue, R.id.txtAmountValue, R.id.txtTitleValue).joinToString(" ") { header.text(it) })

        activity.findViewById<View>(R.id.iftActionRight).tap()
        StandIn.idle(1)
        // Choosing 删除 brings up an AlertDialog, and the record is removed only after its positive
        // button is clicked.
        tapPopupItem("删除")
        StandIn.idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        StandIn.idle(1)
        // invoices is the same list held in the collections map, so the removal shows here without
        // fetching it again.
        assertTrue(invoices.none { it["id"] == "6503" })
        assertTrue(activity.isFinishing)
        // The result code is RESULT_OK as the screen finishes after the delete.
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).resultCode)
    }
}
