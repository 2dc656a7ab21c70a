/*
 * Opens contract 6101 of firm 1001 while it awaits approval and checks the header row. It then
 * urges the contract through the ✓ menu and checks both the toast and the stored urge record. The
 * header is the single laid-out cell holding txtClientValue.
 */
package com.sysator.cicada.tools.finance.contract.detail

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
class ContractDetailActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
        signInLegacyFirm()
    }

    @Test
    fun pendingContractShowsItsDetailAndCanBeUrged() {
        val intent = ContractDetailActivity.getIntent(RuntimeEnvironment.getApplication(), "6101", "1001")
        val activity = Robolectric.buildActivity(ContractDetailActivity::class.java, intent).setup().get()
        StandIn.idle()
        val header = activity.findViewById<RecyclerView>(R.id.recyclerView).cells(R.id.txtClientValue).single()
        // Dates are shown as yyyy.MM.dd here, so the term reads 2024.05.01 to 2025.04.30.
        assertEquals("张三诉李四委托合同 张三 HT-2024-01 2024.05.01 2025.04.30", listOf(R.id.txtTitle, R.id.txtClientValue,
            R.id.txtNumberValue, R.id.txtStartTimeValue, R.id.txtEndTimeValue).joinToString(" ") { header.text(it) })

        // The ✓ opens a popup, and StandIn.idle(1) runs before tapPopupItem picks 催办 from it.
        activity.findViewById<View>(R.id.iftActionRight).tap()
        StandIn.idle(1)
        tapPopupItem("催办")
        assertEquals("您的催办发送成功", lastToast())
        // The stored urge names the contract as finance_id and approval 7001 as approve_id.
        // Because this is a mapOf equality check, the record may hold no other field.
        assertEquals(mapOf("finance_id" to "6101", "approve_type" to "5", "approve_id" to "7001"), StandIn.server.collections["finance_urges"]!!.single())
    }
}
