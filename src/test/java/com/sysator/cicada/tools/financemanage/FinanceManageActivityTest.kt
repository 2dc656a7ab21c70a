/*
 * Exercises the finance management screen's list fragments for contracts, stamps, invoices,
 * incomes and expenses. Each test builds the activity from a tool cell, finds the tab's fragment,
 * indexes its rows by a label, and acts on a row through pass or reject. Both of these go through
 * answer, which taps a row button, fills the dialog found among the fragment's child fragments and
 * confirms it. After each action the test checks both the record in the matching StandIn.server
 * collection and the row's state label, so the server write and the list refresh are verified
 * together.
 */
package com.sysator.cicada.tools.financemanage

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.base.provider.PermissionProvider
import com.sysator.cicada.cooperate.activity.approval2.detail.FinanceOperateDialog
import com.sysator.cicada.cooperate.activity.approval2.detail.FinanceRejectDialog
import com.sysator.cicada.cooperate.activity.createfinance.CreateFinanceActivity
import com.sysator.cicada.tools.finance.cells
import com.sysator.cicada.tools.finance.lastToast
import com.sysator.cicada.tools.finance.signInLegacyFirm
import com.sysator.cicada.tools.finance.tap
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
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class FinanceManageActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
        signInLegacyFirm()
    }

    /** Taps the row's confirm button, fills the operate dialog's [fields] and confirms; the dialog's view is returned. */
    private fun Fragment.pass(row: View, vararg fields: Pair<Int, String>) = answer(row, R.id.txtPass, FinanceOperateDialog::class.java, *fields)

    /**
     * Reject dialogs are filled only through etRemark.
     */
    private fun Fragment.reject(row: View, remark: String) = answer(row, R.id.txtRebut, FinanceRejectDialog::class.java, R.id.etRemark to remark)

    /**
     * The fragment is the receiver, so the dialog is looked up in that fragment's
     * childFragmentManager. A dialog shown through the activity's manager would not be found here.
     */
    private fun Fragment.answer(row: View, button: Int, dialog: Class<*>, vararg fields: Pair<Int, String>): View {
        row.findViewById<View>(button).tap()
        StandIn.idle()
        // single fails if no instance of the dialog class is open, or more than one.
        val view = childFragmentManager.fragments.single { dialog.isInstance(it) }.view!!
        // Each field is set by id. An id missing from the dialog's view makes findViewById return
        // null, and setText then throws.
        fields.forEach { (id, text) -> view.findViewById<EditText>(id).setText(text) }
        view.findViewById<View>(R.id.btnConfirm).tap()
        StandIn.idle(1)
        // Returning the dialog's view lets a caller read values the dialog filled in by itself,
        // such as the stamp serial checked in the stamp test.
        return view
    }

    @Test
    fun browseSearchFilterByTimeConfirmAndRejectContracts() {
        val activity = Robolectric.buildActivity(FinanceManageActivity::class.java, toolCellIntent("财务管理")).setup().get()
        StandIn.idle()
        // Only visible tabs are counted, so this fixes both which tabs this firm gets and their
        // order.
        assertEquals("合同 开票 收款 支出", activity.findViewById<LinearLayout>(R.id.llTabs).children
            .filter { it.visibility == View.VISIBLE }.joinToString(" ") { (it as TextView).text })
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<ContractManageListFragment>().single()
        val list = fragment.view!!.findViewById<RecyclerView>(R.id.recyclerView)
        // Rows are keyed by name, and associateBy keeps the last row for any repeated name. rows()
        // is called again after every change so it reads the rebound cells.
        fun rows() = list.cells(R.id.txtName).associateBy { it.text(R.id.txtName) }
        val pending = rows().getValue("张三诉李四委托合同")
        assertEquals("李律师发起的合同 待确认 合同金额：10000.00", listOf(R.id.txtUsername, R.id.txtState, R.id.txtApprovalMoney).joinToString(" ") { pending.text(it) })
        assertEquals("已确认", rows().getValue("王五常年顾问合同").text(R.id.txtState))

        // Search runs on the keyboard's search action. The empty query below is sent the same way
        // so that the full list is back for the next step.
        activity.findViewById<EditText>(R.id.editSearch).run { setText("顾问"); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        StandIn.idle()
        assertEquals(listOf("王五常年顾问合同"), rows().keys.toList())
        activity.findViewById<EditText>(R.id.editSearch).run { setText(""); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        StandIn.idle()
        // The serial HT-2024-03 is typed into etAutoSerial before confirming; the record's status
        // must then read 2 and the row 已确认.
        fragment.pass(rows().getValue("李四劳动争议委托合同"), R.id.etAutoSerial to "HT-2024-03")
        assertEquals("2", "${StandIn.server.collections["finance_contracts"]!!.first { it["id"] == "6103" }["status"]}")
        assertEquals("已确认", rows().getValue("李四劳动争议委托合同").text(R.id.txtState))

        // Time filter: a start date alone is refused; May 2024 keeps only the pending contract.
        activity.findViewById<View>(R.id.iftFilter).tap()
        StandIn.idle()
        // The filter dialog is found by its fragment tag, which ends in the tab name Contract.
        val filter = activity.supportFragmentManager.findFragmentByTag("CommonFilterDialog_Contract")!!.view!!
        // Taps a date field in the filter list, sets the newest DatePickerDialog and presses its
        // positive button. DatePicker months count from zero, so 4 means May, and days 1 and 31
        // give the range 1 to 31 May 2024.
        fun pickDate(id: Int, day: Int) {
            filter.findViewById<RecyclerView>(R.id.recyclerViewFilter).cells(id).single().findViewById<View>(id).tap()
            (ShadowDialog.getLatestDialog() as DatePickerDialog).run { datePicker.updateDate(2024, 4, day); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
            StandIn.idle()
        }
        pickDate(R.id.tvStartTime, 1)
        // With only the start date set, the ensure button is refused with 请选择结束时间.
        filter.findViewById<View>(R.id.btnEnsure).tap()
        assertEquals("请选择结束时间", lastToast())
        pickDate(R.id.tvEndTime, 31)
        filter.findViewById<View>(R.id.btnEnsure).tap()
        StandIn.idle()
        assertEquals(listOf("张三诉李四委托合同"), rows().keys.toList())

        // Rejecting a contract stores status 3 with the typed remark. Stamps, invoices, incomes
        // and expenses store 4 when rejected.
        fragment.reject(rows().getValue("张三诉李四委托合同"), "金额有误")
        val stored = StandIn.server.collections["finance_contracts"]!!.first { it["id"] == "6101" }
        assertEquals("3 金额有误", "${stored["status"]} ${stored["remark"]}")
        assertEquals("已驳回", rows().getValue("张三诉李四委托合同").text(R.id.txtState))
    }

    @Test
    fun stampManagementListsStampsAndRejectsOne() {
        val activity = Robolectric.buildActivity(FinanceManageActivity::class.java, toolCellIntent("用章管理")).setup().get()
        StandIn.idle()
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<StampManageListFragment>().single()
        val list = fragment.view!!.findViewById<RecyclerView>(R.id.recyclerView)
        fun rows() = list.cells(R.id.txtName).associateBy { it.text(R.id.txtName) }
        // In this tab, txtTime carries the 用章类型 text and txtApprovalMoney the 用章数 text, not a time
        // or an amount.
        assertEquals("李律师发起的盖章 待盖章 用章类型：公章 用章数：2", listOf(R.id.txtUsername, R.id.txtState, R.id.txtTime, R.id.txtApprovalMoney)
            .joinToString(" ") { rows().getValue("劳动仲裁申请书用章").text(it) })
        assertEquals("已盖章", rows().getValue("授权委托书用章").text(R.id.txtState))

        fragment.reject(rows().getValue("劳动仲裁申请书用章"), "份数不对")
        val stored = StandIn.server.collections["finance_stamps"]!!.first { it["id"] == "6301" }
        assertEquals("4 份数不对", "${stored["status"]} ${stored["remark"]}")
        assertEquals("已驳回", rows().getValue("劳动仲裁申请书用章").text(R.id.txtState))

        // The remark 已盖章 is the only field typed, yet the dialog's etAutoSerial already holds
        // YZ-2024-03. The stored status becomes 3 and the row reads 已盖章.
        val apply = fragment.pass(rows().getValue("证据目录用章"), R.id.etRemark to "已盖章")
        assertEquals("YZ-2024-03", apply.findViewById<EditText>(R.id.etAutoSerial).text.toString())
        assertEquals("3", "${StandIn.server.collections["finance_stamps"]!!.first { it["id"] == "6303" }["status"]}")
        assertEquals("已盖章", rows().getValue("证据目录用章").text(R.id.txtState))
    }

    @Test
    fun invoiceTabIssuesAndRejectsPendingInvoices() {
        // Without the contract right its tab is hidden, and 开票 still opens the invoice page.
        PermissionProvider.get().update("FD_AGREEMENT", false)
        val activity = Robolectric.buildActivity(FinanceManageActivity::class.java, toolCellIntent("财务管理")).setup().get()
        StandIn.idle()
        activity.findViewById<View>(R.id.tvInvoice).tap()
        StandIn.idle()
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<InvoiceManageListFragment>().single()
        // isResumed shows that the tap made the invoice fragment the active tab, not merely a
        // created one.
        assertTrue(fragment.isResumed)
        val list = fragment.view!!.findViewById<RecyclerView>(R.id.recyclerView)
        // Rows are keyed by the text after the full-width colon in txtApprovalMoney, so a label
        // ending in ：3000.00 gives 3000.00. substringAfter returns the whole text when there is no
        // colon.
        fun rows() = list.cells(R.id.txtApprovalMoney).associateBy { it.text(R.id.txtApprovalMoney).substringAfter("：") }
        fun stored(id: String) = StandIn.server.collections["finance_invoices"]!!.first { it["id"] == id }
        assertEquals("待开票 开票 驳回", listOf(R.id.txtState, R.id.txtPass, R.id.txtRebut).joinToString(" ") { rows().getValue("3000.00").text(it) })

        // Issuing with FP-0001 in etAutoSerial moves the record to status 3. It also turns the
        // row's buttons from 开票 and 驳回 into 领取 and 作废.
        fragment.pass(rows().getValue("3000.00"), R.id.etAutoSerial to "FP-0001")
        assertEquals("3", "${stored("6501")["status"]}")
        assertEquals("已开票 领取 作废", listOf(R.id.txtState, R.id.txtPass, R.id.txtRebut).joinToString(" ") { rows().getValue("3000.00").text(it) })

        fragment.reject(rows().getValue("800.00"), "抬头有误")
        assertEquals("4 抬头有误", "${stored("6502")["status"]} ${stored("6502")["remark"]}")
        assertEquals("已驳回", rows().getValue("800.00").text(R.id.txtState))

        // Issued invoices: hand one over, void another, each after its confirmation.
        fun confirm(row: String, button: Int) {
            // Each confirmation is answered with the AlertDialog's negative button. The resulting
            // statuses, 5 for handed over and 6 for voided, show that this button carries out the
            // action.
            rows().getValue(row).findViewById<View>(button).tap()
            StandIn.idle()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
            StandIn.idle(1)
        }
        confirm("3000.00", R.id.txtPass)
        confirm("1200.00", R.id.txtRebut)
        assertEquals("5 6", "${stored("6501")["status"]} ${stored("6503")["status"]}")
        assertEquals("已领取 已作废", listOf("3000.00", "1200.00").joinToString(" ") { rows().getValue(it).text(R.id.txtState) })
    }

    @Test
    fun incomeTabConfirmsAndRejectsAPendingReceipt() {
        val activity = Robolectric.buildActivity(FinanceManageActivity::class.java, toolCellIntent("财务管理")).setup().get()
        StandIn.idle()
        activity.findViewById<View>(R.id.tvReceipt).tap()
        StandIn.idle()
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<IncomeManageListFragment>().single()
        val list = fragment.view!!.findViewById<RecyclerView>(R.id.recyclerView)
        fun rows() = list.cells(R.id.txtApprovalMoney).associateBy { it.text(R.id.txtApprovalMoney).substringAfter("：") }
        assertEquals("李律师发起的收款 待收款 收款 驳回", listOf(R.id.txtUsername, R.id.txtState, R.id.txtPass, R.id.txtRebut).joinToString(" ") { rows().getValue("2500.00").text(it) })
        assertEquals("已收款", rows().getValue("1500.00").text(R.id.txtState))

        // Confirming an income opens no dialog. It starts CreateFinanceActivity with
        // finance_detail, a JSON string whose amount field is checked here by substring.
        rows().getValue("2500.00").findViewById<View>(R.id.txtPass).tap()
        StandIn.idle()
        val form = shadowOf(activity).nextStartedActivity
        assertEquals(CreateFinanceActivity::class.java.name, form.component!!.className)
        assertTrue(form.getStringExtra("finance_detail")!!.contains("\"amount\":\"2500.00\""))

        // Rejecting still goes through the fragment's reject dialog, even though confirming went
        // to another screen and left the row pending.
        fragment.reject(rows().getValue("2500.00"), "未到账")
        val stored = StandIn.server.collections["finance_incomes"]!!.first { it["id"] == "6702" }
        assertEquals("4 未到账", "${stored["status"]} ${stored["remark"]}")
        assertEquals("已驳回", rows().getValue("2500.00").text(R.id.txtState))
    }

    @Test
    fun payTabConfirmsAndRejectsPendingExpenses() {
        val activity = Robolectric.buildActivity(FinanceManageActivity::class.java, toolCellIntent("财务管理")).setup().get()
        StandIn.idle()
        activity.findViewById<View>(R.id.tvPay).tap()
        StandIn.idle()
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<PayManageListFragment>().single()
        val list = fragment.view!!.findViewById<RecyclerView>(R.id.recyclerView)
        fun rows() = list.cells(R.id.txtApprovalMoney).associateBy { it.text(R.id.txtApprovalMoney).substringAfter("：") }
        fun stored(id: String) = StandIn.server.collections["finance_expends"]!!.first { it["id"] == id }
        // A pending expense reads 待批准, and its buttons are labelled 确认 and 驳回.
        assertEquals("李律师发起的支出 待批准 确认 驳回", listOf(R.id.txtUsername, R.id.txtState, R.id.txtPass, R.id.txtRebut).joinToString(" ") { rows().getValue("420.00").text(it) })

        // Confirming an expense stores the typed remark with status 3, and the row then reads 已批准.
        fragment.pass(rows().getValue("420.00"), R.id.etRemark to "已核对")
        assertEquals("3 已核对", "${stored("6901")["status"]} ${stored("6901")["remark"]}")

        fragment.reject(rows().getValue("96.00"), "无票据")
        assertEquals("4 无票据", "${stored("6902")["status"]} ${stored("6902")["remark"]}")
        // Both state labels are read after both actions, so each row keeps its own outcome once
        // the other has changed.
        assertEquals("已批准 已驳回", listOf("420.00", "96.00").joinToString(" ") { rows().getValue(it).text(R.id.txtState) })
    }
}
