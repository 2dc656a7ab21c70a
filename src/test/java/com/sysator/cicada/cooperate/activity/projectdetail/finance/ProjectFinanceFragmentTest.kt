/*
 * Tests a project's finance tab, from its totals to a contract's lifecycle. The totals and the
 * income and contract lists are read first. Then the floating action opens CreateFinanceActivity,
 * whose EditContractFragment is checked for amount formatting, date order and risk rate before the
 * stored contract is compared. The seeded contract is then opened in FinanceDetailActivity and
 * urged, recalled, edited and deleted, with each step checked through toasts, its button bar or
 * the coop_contracts collection.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.finance

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.cooperate.activity.create.SimpleMessageDialog
import com.sysator.cicada.cooperate.activity.createfinance.CreateFinanceActivity
import com.sysator.cicada.cooperate.activity.createfinance.EditContractFragment
import com.sysator.cicada.cooperate.dialog.SelectDateDialog
import com.sysator.cicada.cooperate.activity.financedetail.FinanceDetailActivity
import com.sysator.cicada.cooperate.activity.projectdetail.openProject
import com.sysator.cicada.cooperate.activity.projectdetail.tapText
import com.sysator.cicada.cooperate.activity.projectdetail.toast
import com.sysator.cicada.main.tapPopupItem
import com.sysator.cicada.tools.finance.cells
import com.sysator.cicada.tools.finance.tap
import com.sysator.cicada.tools.finance.text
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
class ProjectFinanceFragmentTest {

    @Before
    fun setUp() {
        StandIn.start()
    }

    /** The last request for a result to open [cls] (the project list's own request is still queued). */
    private fun Activity.started(cls: Class<*>) = generateSequence { shadowOf(this).nextStartedActivityForResult }.first { it.intent.component?.className == cls.name }

    @Test
    fun financeTabShowsTotalsAndListsRecordsAContractAndUrgesRecallsAndDeletesOne() {
        val detail = openProject("张三合同纠纷案")
        detail.findViewById<ViewPager>(R.id.mViewPager).currentItem = 3
        StandIn.idle(1)
        val tab = detail.supportFragmentManager.fragments.filterIsInstance<ProjectFinanceFragment>().single()
        val v = tab.requireView()
        // Amounts show commas and two decimals: the 50,000.00 receivable splits into 20,000.00
        // received and 30,000.00 outstanding.
        assertEquals(listOf("50,000.00", "20,000.00", "30,000.00", "10,000.00", "500.00"), listOf(R.id.tvReceivablesValue, R.id.tvHasReceiveMoneyValue,
            R.id.tvNotReceiveMoneyValue, R.id.tvInvoiceAmountValue, R.id.tvPayAmountValue).map { v.text(it) })
        val list = v.findViewById<RecyclerView>(R.id.rvFinanceList)
        // rows runs StandIn.idle first so each read reflects the latest reload, then joins each
        // row's name with its value.
        fun rows() = StandIn.idle().let { list.cells(R.id.tvValue) }.map { it.text(R.id.tvName) + " " + it.text(R.id.tvValue) }
        v.findViewById<View>(R.id.tvTabIncome).performClick()
        assertEquals(listOf("转账 金额：20,000.00"), rows())
        v.findViewById<View>(R.id.tvTabContract).performClick()
        assertEquals(listOf("张三合同纠纷案委托合同 合同金额：50,000.00"), rows())

        // A new contract: name and party from the project, amount shown with commas, the risk rate checked.
        v.findViewById<View>(R.id.iftFloatingAction).tap()
        StandIn.idle(1)
        tapPopupItem("新增合同")
        // The floating action's popup starts the contract form for a result, and the request is
        // kept to hand the result back later.
        val request = detail.started(CreateFinanceActivity::class.java)
        val create = Robolectric.buildActivity(CreateFinanceActivity::class.java, request.intent).setup().get()
        StandIn.idle(1)
        val form = create.supportFragmentManager.fragments.filterIsInstance<EditContractFragment>().single()
        val f = form.requireView()
        // The form prefills the name as the project name followed by 合同, and the party as the
        // project's customer.
        assertEquals("张三合同纠纷案合同 示例科技有限公司", f.text(R.id.etContractName) + " " + f.text(R.id.etAuthorizeParty))
        f.findViewById<EditText>(R.id.etContractAmount).apply { setText("1"); append("."); append(".") }
        assertEquals("1..", f.text(R.id.etContractAmount)) // a second dot is left as typed
        // Digits are grouped in the field as typed, so 1234567.5 becomes 1,234,567.5, while the
        // stored amount below is the plain 1234567.5.
        f.findViewById<EditText>(R.id.etContractAmount).setText("1234567.5")
        assertEquals("1,234,567.5", f.text(R.id.etContractAmount))
        // The date dialog's resultListener is called directly with year, month and day, instead of
        // tapping through a calendar.
        fun pickDate(id: Int, y: Int, m: Int, d: Int) { f.findViewById<View>(id).tap(); StandIn.idle()
            form.childFragmentManager.fragments.filterIsInstance<SelectDateDialog>().last().resultListener!!(y, m, d) }
        pickDate(R.id.tvContractEndDate, 2030, 1, 31)
        // A start later than the chosen end is refused with a toast, and the start field ends up
        // showing the same date as the end.
        pickDate(R.id.tvContractStartDate, 2030, 3, 1)
        assertEquals("起始日期不能晚于终止日期", toast())
        assertEquals(f.text(R.id.tvContractStartDate), f.text(R.id.tvContractEndDate))
        f.findViewById<View>(R.id.tvContractPayType).tap()
        StandIn.idle(1)
        tapPopupItem("风险收费")
        // 150 is refused as a risk rate, while 30 is accepted and stored as 30.0.
        f.findViewById<EditText>(R.id.etRiskPercentage).setText("150")
        create.findViewById<View>(R.id.btnSubmit).tap()
        assertEquals("请输入正确的风险代理比例", toast())
        f.findViewById<EditText>(R.id.etRiskPercentage).setText("30")
        create.findViewById<View>(R.id.btnSubmit).tap()
        StandIn.idle(1)
        val saved = StandIn.server.collections.getValue("coop_contracts").last()
        // payType and payRate are compared as 3L and 30.0 because list equality compares boxed
        // values, and an Int 3 would not equal a Long 3.
        assertEquals(listOf("张三合同纠纷案合同", "1234567.5", 3L, 30.0), listOf(saved["contractName"], saved["amount"], saved["payType"], saved["payRate"]))
        assertTrue(create.isFinishing)
        shadowOf(detail).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(create).resultIntent)
        StandIn.idle(1)
        // After the result is handed back, the new contract appears last, with its amount padded
        // to two decimals.
        assertEquals("张三合同纠纷案合同 合同金额：1,234,567.50", rows().last())

        // The pending contract: urge, recall (confirmed), then delete (confirmed).
        list.cells(R.id.tvValue).first().tap()
        val open = Robolectric.buildActivity(FinanceDetailActivity::class.java, detail.started(FinanceDetailActivity::class.java).intent).setup().get()
        StandIn.idle(1)
        val buttons = open.findViewById<View>(R.id.llBtnContainer)
        assertEquals(listOf("催办", "撤回"), buttons.texts())
        buttons.tapText("催办")
        StandIn.idle(1)
        assertEquals("您的催办发送成功", toast())
        // Clicks the positive button of the newest SimpleMessageDialog, the confirmation that both
        // recall and delete open.
        fun confirm() = open.supportFragmentManager.fragments.filterIsInstance<SimpleMessageDialog>().last().dialog!!.findViewById<View>(R.id.txt_positive).performClick()
        buttons.tapText("撤回")
        StandIn.idle()
        confirm()
        StandIn.idle(1)
        // Once recalled, the contract offers 编辑 and 删除 instead of 催办 and 撤回.
        assertEquals(listOf("编辑", "删除"), buttons.texts())
        buttons.tapText("编辑")
        // 编辑 uses a plain start rather than a result request, so nextStartedActivity is read here.
        val edit = Robolectric.buildActivity(CreateFinanceActivity::class.java, shadowOf(open).nextStartedActivity).setup().get()
        StandIn.idle(1)
        val ef = edit.supportFragmentManager.fragments.filterIsInstance<EditContractFragment>().single().requireView()
        ef.findViewById<EditText>(R.id.etContractName).setText("改后的合同")
        edit.findViewById<View>(R.id.btnSubmit).tap()
        StandIn.idle(1)
        assertTrue(StandIn.server.collections.getValue("coop_contracts").any { it["contractName"] == "改后的合同" })
        buttons.tapText("删除")
        StandIn.idle()
        confirm()
        StandIn.idle(1)
        assertEquals("删除成功", toast())
        // Only the contract created above is left, since the opened one, renamed to 改后的合同, was
        // deleted.
        assertEquals(listOf("张三合同纠纷案合同"), StandIn.server.collections.getValue("coop_contracts").map { it["contractName"] })
        assertTrue(open.isFinishing)
    }
}
