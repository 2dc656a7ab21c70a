/*
 * Walks the receipt registration form through its validation order. Each submit returns the
 * message for the first field still missing, and the test then fills that field. Pickers are never
 * run: pick taps a header key, checks which activity was requested, and answers it with a canned
 * Parcelable under that picker's extra. Once the amount is valid, submit succeeds, the activity
 * finishes, and the single stored incomes record carries the chosen ids and the amount with two
 * decimals.
 */
package com.sysator.cicada.tools.finance.receipt.create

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
import com.sysator.cicada.tools.finance.project.select.SelectActivity
import com.sysator.cicada.tools.finance.single.SingleChoiceActivity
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
class ReceiptEditActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
        signInLegacyFirm()
    }

    @Test
    fun registerReceiptRefusesEachMissingFieldThenStoresIt() {
        val activity = Robolectric.buildActivity(ReceiptEditActivity::class.java, toolCellIntent("收款登记")).setup().get()
        StandIn.idle()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Looked up afresh on each call rather than kept, so every read sees the cell currently
        // bound in the list.
        fun header() = list.cells(R.id.txtProjectNameKey).single()
        // The click must start an activity for result, and the started class must match picker.
        // The reply is RESULT_OK with value put under extra, followed by StandIn.idle so the
        // header shows the choice.
        fun pick(key: Int, picker: Class<*>, extra: String, value: Parcelable) {
            header().findViewById<View>(key).performClick()
            val request = shadowOf(activity).nextStartedActivityForResult.intent
            assertEquals(picker.name, request.component!!.className)
            shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent().putExtra(extra, value))
            StandIn.idle()
        }
        // Focus is taken before setText and dropped after it, so handling tied to focus changes
        // also runs. The formatted display is checked right after amount("12500").
        fun amount(text: String) = header().findViewById<EditText>(R.id.editAmountValue).run { requestFocus(); setText(text); clearFocus() }

        // submit returns the message the form reports; an empty form names the project first.
        assertEquals("请选择项目", activity.submit())
        pick(R.id.txtProjectNameKey, SelectActivity::class.java, "project", ProjectBean(id = "5001", name = "张三诉李四合同纠纷"))
        assertEquals("张三诉李四合同纠纷", header().text(R.id.txtProjectNameValue))
        assertEquals("请选择收款类型", activity.submit())
        // Receipt type and pay method both come back from SingleChoiceActivity under
        // single_choice. Which field a reply fills depends only on which key was clicked.
        pick(R.id.txtReceiptsTypesKey, SingleChoiceActivity::class.java, "single_choice", SingleItemBean("31", "律师费"))
        assertEquals("请选择支付方式", activity.submit())
        pick(R.id.txtPayTypeKey, SingleChoiceActivity::class.java, "single_choice", SingleItemBean("1", "转账"))
        assertEquals("请输入收款金额", activity.submit())
        // Zero is refused with its own message, separate from the one for an empty amount.
        amount("0")
        assertEquals("收款金额不能为零", activity.submit())
        amount("12500")
        // The field shows 12500 with a thousands separator as 12,500, while the stored value below
        // is 12500.00.
        assertEquals("12,500", header().text(R.id.editAmountValue))

        assertEquals("收款申请提交成功", activity.submit())
        assertTrue(activity.isFinishing)
        val stored = StandIn.server.collections["incomes"]!!.single()
        // The stored fields map as follows: project 5001 goes to project_id, receipt type 31 to
        // pay_type_id, pay method 1 to income_type, and the amount to income_money as 12500.00.
        assertEquals("5001 31 1 12500.00", "${stored["project_id"]} ${stored["pay_type_id"]} ${stored["income_type"]} ${stored["income_money"]}")
    }
}
