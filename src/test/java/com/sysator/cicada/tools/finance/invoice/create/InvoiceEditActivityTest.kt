/*
 * Walks the invoice application form, opened from the tools tab's 发票申请 cell, through each refusal
 * in the order the form checks them. It then lets the form derive the tax and checks the stored
 * invoice. Every field sits in the one header cell holding txtProjectNameKey. Picks are answered
 * with receiveResult, and edits are made between requestFocus and clearFocus. The order of submits
 * matters, because each step fills only the field the previous toast asked for.
 */
package com.sysator.cicada.tools.finance.invoice.create

import com.sysator.cicada.tools.finance.signInLegacyFirm
import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.bean.ProjectBean
import com.sysator.cicada.tools.finance.cells
import com.sysator.cicada.tools.finance.lastToast
import com.sysator.cicada.tools.finance.submit
import com.sysator.cicada.tools.finance.tap
import com.sysator.cicada.tools.finance.single.SingleItemBean
import com.sysator.cicada.tools.finance.text
import com.sysator.cicada.tools.finance.toolCellIntent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InvoiceEditActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
        signInLegacyFirm()
    }

    @Test
    fun applyForInvoiceRefusesEachMissingFieldComputesTaxAndStoresIt() {
        // toolCellIntent grants storage, binds the services and returns the intent started by the
        // tools tab cell, so the form opens the way the app opens it.
        val activity = Robolectric.buildActivity(InvoiceEditActivity::class.java, toolCellIntent("发票申请")).setup().get()
        StandIn.idle()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        fun header() = list.cells(R.id.txtProjectNameKey).single()
        // pick clicks a key in the header, then answers the started request with the given extra
        // and waits.
        fun pick(key: Int, extra: String, value: Parcelable) {
            header().findViewById<View>(key).performClick()
            val request = shadowOf(activity).nextStartedActivityForResult.intent
            shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent().putExtra(extra, value))
            StandIn.idle()
        }
        fun type(field: Int, text: String) = header().findViewById<EditText>(field).run { requestFocus(); setText(text); clearFocus() }

        assertEquals("请选择项目", activity.submit())
        pick(R.id.txtProjectNameKey, "project", ProjectBean(id = "5001", name = "张三诉李四合同纠纷"))
        assertEquals("请输入客户名称", activity.submit())
        type(R.id.editClientValue, "张三")
        assertEquals("请选择发票类型", activity.submit())
        pick(R.id.txtTypeKey, "single_choice", SingleItemBean("1", "增值税普通发票"))
        assertEquals("请选择发票抬头", activity.submit())
        type(R.id.editTitleValue, "张三")
        assertEquals("请输入发票金额", activity.submit())
        type(R.id.editAmountValue, "0")
        // A zero amount is refused with its own toast, separate from the empty-amount one.
        assertEquals("发票金额不能为零", activity.submit())
        type(R.id.editAmountValue, "10000")
        type(R.id.editTaxRateValue, "6")
        // Tax is amount times rate: 10000 × 6% = 600, shown with two decimals.
        assertEquals("600.00", header().text(R.id.editTaxAmountValue))

        assertEquals("发票申请提交成功", activity.submit())
        assertTrue(activity.isFinishing)
        val stored = StandIn.server.collections["invoices"]!!.single()
        // The stored money carries two decimals (10000.00) while the rate stays 6. invoice_type 1
        // is the id of the SingleItemBean that was picked.
        assertEquals("5001 张三 1 10000.00 6 600.00", listOf("project_id", "customer_name", "invoice_type", "invoice_money", "tax_rate", "tax_amount").joinToString(" ") { "${stored[it]}" })
    }
}
