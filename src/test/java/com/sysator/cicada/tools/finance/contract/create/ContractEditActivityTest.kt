/*
 * Drives the contract form in two tests. The first creates a new contract for project 5001: it
 * checks the defaults, hits each refusal for a blank or zero field in turn, picks an approval
 * process and checks the stored record. The second checks the amount a risk-fee contract derives.
 * Fields are reached through cells(), which lays out every row, and are edited between
 * requestFocus and clearFocus, as a user edit would be. Choices from other screens are fed back
 * with receiveResult on the request the tap started.
 */
package com.sysator.cicada.tools.finance.contract.create

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.tools.approval.process.ApprovalProcessBean
import com.sysator.cicada.tools.finance.bindServices
import com.sysator.cicada.tools.finance.cells
import com.sysator.cicada.tools.finance.lastToast
import com.sysator.cicada.tools.finance.submit
import com.sysator.cicada.tools.finance.signInLegacyFirm
import com.sysator.cicada.tools.finance.tap
import org.joda.time.DateTime
import com.sysator.cicada.tools.finance.single.SingleItemBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ContractEditActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
        signInLegacyFirm()
    }

    @Test
    fun newContractDefaultsNameAndClientRefusesBlanksAndGoesForApproval() {
        // bindServices runs before the activity is built, so the screen can bind the IM and upload
        // services.
        bindServices()
        val intent = ContractEditActivity.getIntent(RuntimeEnvironment.getApplication(), ProjectInfo("5001", "张三诉李四合同纠纷", "张三"))
        val activity = Robolectric.buildActivity(ContractEditActivity::class.java, intent).setup().get()
        StandIn.idle()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        fun field(id: Int) = list.cells(id).single().findViewById<EditText>(id)
        fun EditText.type(text: String) { requestFocus(); setText(text); clearFocus() }

        // The name defaults to the project name with 委托合同 appended, and the client defaults to the
        // ProjectInfo client, 张三.
        assertEquals("张三诉李四合同纠纷委托合同 张三", "${field(R.id.editContractNameValue).text} ${field(R.id.editClientValue).text}")
        field(R.id.editContractNameValue).type("")
        // submit taps ✓ and returns the toast, so each refusal is read right after clearing one
        // field. Each field is refilled before the next check, so only one refusal is in play at a
        // time.
        assertEquals("请输入合同名称", activity.submit())
        field(R.id.editContractNameValue).type("张三委托合同")
        field(R.id.editClientValue).type("")
        assertEquals("请输入委托方", activity.submit())
        field(R.id.editClientValue).type("张三")
        // The firm has a contract approval process, so one must be chosen.
        assertEquals("请选择审批流程", activity.submit())
        list.cells(R.id.txtApprovalKey).single().findViewById<View>(R.id.txtApprovalKey).tap()
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        // The process extra carries id 8102, which reappears as approve_process_id in the stored
        // record.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent().putExtra("process", ApprovalProcessBean("8102", "合同审批流程", 1)))
        StandIn.idle()
        // A zero amount is refused; the old check only caught a negative one.
        field(R.id.editContractAmountValue).type("0")
        assertEquals("合同金额不能为零", activity.submit())
        field(R.id.editContractAmountValue).type("1000")

        assertEquals("提交合同成功", activity.submit())
        assertTrue(activity.isFinishing)
        // single() proves that the successful submit wrote exactly one finance approval.
        val stored = StandIn.server.collections["finance_approvals"]!!.single()
        val today = DateTime.now()
        // The begin date is today and the end date is one year later, both formatted yyyy-MM-dd.
        assertEquals("5001 张三委托合同 张三 8 8102 ${today.toString("yyyy-MM-dd")} ${today.plusYears(1).toString("yyyy-MM-dd")}",
            listOf("project_id", "name", "customer_name", "approve_type", "approve_process_id", "begin_date", "end_date").joinToString(" ") { "${stored[it]}" })
    }

    @Test
    fun riskFeeAmountIsFixedPlusPercentageOfTheSubject() {
        bindServices()
        // The last two ProjectInfo arguments give the project values the fee is derived from;
        // 200000 serves as the subject amount in the check below.
        val intent = ContractEditActivity.getIntent(RuntimeEnvironment.getApplication(), ProjectInfo("5001", "张三诉李四合同纠纷", "张三", "1", "200000"))
        val activity = Robolectric.buildActivity(ContractEditActivity::class.java, intent).setup().get()
        StandIn.idle()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        fun field(id: Int) = list.cells(id).single().findViewById<EditText>(id)
        // Each pick taps the cell, then answers the started request with a single_choice extra and
        // waits.
        fun pick(id: Int, choice: SingleItemBean) {
            list.cells(id).single().findViewById<View>(id).tap()
            val request = shadowOf(activity).nextStartedActivityForResult.intent
            shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent().putExtra("single_choice", choice))
            StandIn.idle()
        }
        pick(R.id.txtPaymentMethod, SingleItemBean("3", "风险收费"))
        pick(R.id.txtAgencyMode, SingleItemBean("2", "半风险"))
        field(R.id.editFixedAmountValue).run { requestFocus(); setText("1000"); clearFocus() }
        field(R.id.editPercentageValue).run { requestFocus(); setText("5.5"); clearFocus() }
        StandIn.idle()
        // The amount is the fixed fee plus the percentage of the subject: 1,000 + 5.5% × 200,000
        // (11,000) = 12,000. It is shown with a thousands separator and two decimals.
        assertEquals("12,000.00", field(R.id.editContractAmountValue).text.toString())
    }
}
