/*
 * Robolectric test of FinanceApprovalContentActivity opened from a notice for a contract approval
 * (financeType 5, manageId 6201). The screen's decisions are checked on the "finance_contracts"
 * record 6101. Confirming with a remark stores status 2 and hides the bottom bar. After status is
 * reset to 6, rejecting goes through a title-and-message dialog and then the remark dialog, and
 * stores status 3. The `own` helper finds the screen's own views, since list rows reuse some of
 * the same ids.
 */
package com.sysator.cicada.tools.approval.content

import android.content.DialogInterface
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.appcompat.app.AlertDialog
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.tools.approval.finance.FinanceApprovalContentActivity
import com.sysator.cicada.tools.finance.bindServices
import com.sysator.cicada.tools.finance.cells
import com.sysator.cicada.tools.finance.signInLegacyFirm
import com.sysator.cicada.tools.finance.tap
import com.sysator.cicada.tools.finance.text
import com.sysator.cicada.view.TitleAndMessageDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class FinanceApprovalContentActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
        signInLegacyFirm()
        bindServices()
    }

    /** The screen's own view with this id (list rows reuse some of its ids). */
    private fun Activity.own(id: Int): View {
        // Depth-first search from the content root that skips every RecyclerView subtree, so a
        // matching id inside a row is never returned. The first match wins, and the !! below
        // throws if there is none.
        fun find(v: View): View? = if (v.id == id) v else (v as? ViewGroup)?.takeIf { it !is RecyclerView }?.children?.firstNotNullOfOrNull { find(it) }
        return find(findViewById(android.R.id.content))!!
    }

    @Test
    fun contractApprovalShowsItsContentConfirmsAndRejects() {
        val stored = StandIn.server.collections["finance_contracts"]!!.first { it["id"] == "6101" }
        fun open() = Robolectric.buildActivity(FinanceApprovalContentActivity::class.java, FinanceApprovalContentActivity.getIntent(
            RuntimeEnvironment.getApplication(), fromNotice = true, financeType = 5, manageId = "6201")).setup().get().also { StandIn.idle() }
        // Fills the remark in the latest dialog and confirms it; it must run after the dialog has
        // been opened.
        fun positive(remark: String) = ShadowDialog.getLatestDialog().also {
            it.findViewById<EditText>(R.id.editRemark).setText(remark)
            it.findViewById<View>(R.id.txtPositive).tap()
            StandIn.idle(1)
        }
        val activity = open()
        // Both the title and the pass button's label are read; the pass button is labelled "确认"
        // for this contract type.
        assertEquals("合同详情 确认", "${activity.findViewById<TextView>(R.id.iftTitle).text} ${(activity.own(R.id.txtPass) as TextView).text}")
        val rows = activity.findViewById<RecyclerView>(R.id.recyclerView).cells(R.id.txtKey).joinToString(" ") { it.text(R.id.txtKey) + it.text(R.id.txtValue) }
        // On failure, the joined rows are given as the assertion message.
        assertTrue(rows, rows.contains("张三诉李四委托合同"))
        activity.own(R.id.txtPass).tap()
        StandIn.idle()
        assertEquals("未输入/选择将自动生成", ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.editName).hint.toString())
        positive("已核对")
        assertEquals("2 已核对", "${stored["status"]} ${stored["remark"]}")
        assertEquals(View.GONE, activity.own(R.id.bottomView).visibility)

        // Status 6L lets the reopened screen offer rejection again.
        stored["status"] = 6L
        val again = open()
        again.own(R.id.txtRebut).tap()
        StandIn.idle()
        (again.supportFragmentManager.fragments.filterIsInstance<TitleAndMessageDialog>().single().dialog as AlertDialog)
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        StandIn.idle()
        positive("金额有误")
        assertEquals("3 金额有误", "${stored["status"]} ${stored["remark"]}")
        assertEquals("已驳回", (again.own(R.id.txtStatus) as TextView).text.toString())
    }
}
