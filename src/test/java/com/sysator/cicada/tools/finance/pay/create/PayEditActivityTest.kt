/*
 * Drives the expense registration form, opened from the tools tab's 支出登记 cell, in two tests. The
 * first walks each refusal, adds a second expense row, and checks the total and the stored record.
 * The second types a note and checks that leaving asks before discarding it. The header cell holds
 * the project, name and total. Each expense row is a cell holding txtPayTypeKey, so rows() follows
 * the list as it grows. Choices from other screens come back through receiveResult on the request
 * each click started.
 */
package com.sysator.cicada.tools.finance.pay.create

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.bean.ProjectBean
import com.sysator.cicada.tools.finance.cells
import com.sysator.cicada.tools.finance.lastToast
import com.sysator.cicada.tools.finance.submit
import com.sysator.cicada.tools.finance.signInLegacyFirm
import com.sysator.cicada.tools.finance.single.SingleItemBean
import com.sysator.cicada.tools.finance.tap
import com.sysator.cicada.tools.finance.text
import com.sysator.cicada.tools.finance.toolCellIntent
import com.sysator.cicada.view.TitleAndMessageDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PayEditActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
        signInLegacyFirm()
    }

    @Test
    fun registerExpenseTotalsItsRowsAndRefusesMissingTypeOrZeroAmount() {
        val activity = Robolectric.buildActivity(PayEditActivity::class.java, toolCellIntent("支出登记")).setup().get()
        StandIn.idle()
        // The item animator is cleared so RecyclerView keeps no extra views for change animations,
        // which cells() would otherwise count as rows.
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView).apply { itemAnimator = null }
        fun header() = list.cells(R.id.txtProjectNameKey).single()
        fun rows() = list.cells(R.id.txtPayTypeKey)
        fun result(view: View, key: String, value: Parcelable) {
            view.performClick()
            StandIn.idle()
            val request = shadowOf(activity).nextStartedActivityForResult.intent
            // The result copies the request's extras and adds the choice, so whatever the form
            // sent with its request comes back with it.
            shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent().putExtras(request).putExtra(key, value))
            StandIn.idle()
        }
        fun EditText.type(text: String) { requestFocus(); setText(text); clearFocus() }

        assertEquals("请选择项目", activity.submit())
        result(header().findViewById(R.id.txtProjectNameKey), "project", ProjectBean(id = "5001", name = "张三诉李四合同纠纷"))
        assertEquals("请输入支出名称", activity.submit())
        header().findViewById<EditText>(R.id.editPayNameValue).type("差旅费")
        assertEquals("请选择支出类型", activity.submit())
        // Rows are fetched again at each step, so the views used are the ones currently laid out.
        result(rows()[0].findViewById(R.id.txtPayTypeKey), "single_choice", SingleItemBean("81", "交通费"))
        assertEquals("请输入支出金额", activity.submit())
        rows()[0].findViewById<EditText>(R.id.editPayAmountValue).type("0")
        assertEquals("支出金额不能为零", activity.submit())
        rows()[0].findViewById<EditText>(R.id.editPayAmountValue).type("1200")
        // Tapping the add cell appends a second expense row, reached below as rows()[1].
        list.cells(R.id.txtAdd).single().tap()
        StandIn.idle()
        result(rows()[1].findViewById(R.id.txtPayTypeKey), "single_choice", SingleItemBean("82", "住宿费"))
        rows()[1].findViewById<EditText>(R.id.editPayAmountValue).type("800.5")
        // The total sums the rows: 1,200 + 800.5 = 2,000.50, shown with two decimals and 元.
        assertEquals("2,000.50元", header().text(R.id.txtTotalPayValue))

        assertEquals("支出申请提交成功", activity.submit())
        assertTrue(activity.isFinishing)
        // The record is picked by project 5001, since single() with that filter requires exactly
        // one match among the stored expenses.
        val stored = StandIn.server.collections["finance_expends"]!!.single { it["project_id"] == "5001" }
        // The detail list holds one entry for each expense row, two here.
        assertEquals("5001 差旅费 2", "${stored["project_id"]} ${stored["expend_name"]} ${(stored["expend_detail_list"] as List<*>).size}")
    }

    @Test
    fun aNoteTypedUnderTheAttachmentsIsKeptAsAnUnsavedChange() {
        val activity = Robolectric.buildActivity(PayEditActivity::class.java, toolCellIntent("支出登记")).setup().get()
        StandIn.idle()
        // The note field is its own cell holding editNotes, separate from the header and the rows.
        val notes = activity.findViewById<RecyclerView>(R.id.recyclerView).cells(R.id.editNotes).single().findViewById<EditText>(R.id.editNotes)
        notes.requestFocus(); notes.setText("发票后补"); notes.clearFocus()

        // The left action cancels. Because the note is unsaved, a TitleAndMessageDialog appears
        // instead of the screen closing.
        activity.findViewById<View>(R.id.iftActionLeft).tap()
        StandIn.idle()
        val discard = activity.supportFragmentManager.fragments.filterIsInstance<TitleAndMessageDialog>().single()
        assertEquals("未保存的信息将丢失，确认取消？", (discard.dialog as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The screen stays open while the discard dialog waits for an answer.
        assertFalse(activity.isFinishing)
    }
}
