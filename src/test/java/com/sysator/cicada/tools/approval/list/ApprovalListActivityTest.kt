/*
 * Robolectric test of ApprovalListActivity opened through the intent of the Tools "审批" cell. It
 * checks the counter and the rows' state labels, passes one approval and rejects another, and then
 * covers a conflict where the server already holds a decision. Afterwards it filters the list by
 * type and opens a row. Rows are looked up by name each time, because a decision rebinds them.
 */
package com.sysator.cicada.tools.approval.list

import com.sysator.cicada.tools.finance.signInLegacyFirm
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.tools.approval.content.ApprovalContentActivity
import com.sysator.cicada.tools.finance.cells
import com.sysator.cicada.tools.finance.lastToast
import com.sysator.cicada.tools.finance.text
import com.sysator.cicada.tools.finance.toolCellIntent
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ApprovalListActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
        signInLegacyFirm()
    }

    @Test
    fun listFilterOpenPassAndRejectFromTheToolsCell() {
        // toolCellIntent builds the intent that the Tools grid's cell with this label starts.
        val activity = Robolectric.buildActivity(ApprovalListActivity::class.java, toolCellIntent("审批")).setup().get()
        StandIn.idle()
        // The activity holds more than one ApprovalListFragment, so the visible one is the one
        // used.
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<ApprovalListFragment>().first { it.isVisible }
        val list = fragment.view!!.findViewById<RecyclerView>(R.id.recyclerView)
        // Maps each row to its txtName text. If two rows had the same name, associateBy would keep
        // only the later one.
        fun rows() = list.cells(R.id.txtName).associateBy { it.text(R.id.txtName) }
        assertEquals("共4条审批", list.cells(R.id.txtCounter).single().text(R.id.txtCounter))
        assertEquals("李律师发起的合同审批", rows().getValue("张三诉李四合同纠纷").text(R.id.txtUsername))
        assertEquals("待我审批", rows().getValue("张三诉李四合同纠纷").text(R.id.txtState))

        // Taps the row's own pass or reject button, fills the remark in the dialog, and confirms.
        // The lookup comes from rows() each time, because a decision rebinds the row.
        fun decide(title: String, button: Int, remark: String) {
            rows().getValue(title).findViewById<View>(button).performClick()
            val dialog = ShadowDialog.getLatestDialog()
            dialog.findViewById<EditText>(R.id.editRemark).setText(remark)
            dialog.findViewById<View>(R.id.txtPositive).performClick()
            StandIn.idle(1)
        }
        decide("张三诉李四合同纠纷", R.id.txtPass, "同意")
        assertEquals("我已通过", rows().getValue("张三诉李四合同纠纷").text(R.id.txtState))
        // Once the user has decided, the row's pass button is hidden.
        assertEquals(View.GONE, rows().getValue("张三诉李四合同纠纷").findViewById<View>(R.id.txtPass).visibility)
        decide("起诉状用章", R.id.txtRebut, "份数不对")
        assertEquals("我已驳回", rows().getValue("起诉状用章").text(R.id.txtState))
        val stored = StandIn.server.collections["approvals"]!!.associateBy { it["event_id"] }
        // Events 7001 and 7002 are the records behind the two rows decided above; 2 is stored for
        // a pass and 3 for a rejection.
        assertEquals("2 同意 3 份数不对", "${stored["7001"]!!["status"]} ${stored["7001"]!!["remark"]} ${stored["7002"]!!["status"]} ${stored["7002"]!!["remark"]}")

        // Someone else handled it meanwhile: the app's check tells so and shows the state reached.
        stored["7004"]!!["status"] = 2L
        // The pass is confirmed with an empty remark, but the server record already has status 2,
        // so the app's check stops it and reports the conflict.
        decide("委托合同发票", R.id.txtPass, "")
        assertEquals("该审批已被其他人处理", lastToast())
        assertEquals("其他人已通过", rows().getValue("委托合同发票").text(R.id.txtState))

        // Filter by type: only contract approvals stay.
        fragment.view!!.findViewById<View>(R.id.iftFloatingAction).performClick()
        StandIn.idle()
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        // The rows of the type filter are TextViews, so a row is matched by casting it and
        // comparing its text.
        popup.findViewById<RecyclerView>(R.id.recyclerViewFilter).cells().first { (it as TextView).text == "合同审批" }.performClick()
        popup.findViewById<View>(R.id.txtEnsure).performClick()
        StandIn.idle()
        assertEquals(listOf("张三诉李四合同纠纷"), rows().keys.toList())

        rows().getValue("张三诉李四合同纠纷").performClick()
        // A row opens ApprovalContentActivity for a result, so the list can react when the detail
        // screen finishes.
        val opened = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(ApprovalContentActivity::class.java.name, opened.component!!.className)
    }
}
