/*
 * Robolectric test of ApprovalContentActivity for the approval with event id 7005, which is
 * already in StandIn.server's "approvals" collection after signInLegacyFirm. It checks the
 * key/value rows, then passes the approval with a remark, which stores status 2 and hides the
 * bottom buttons. Next it sets status back to 1 and reopens the screen to reject, which stores
 * status 3.
 */
package com.sysator.cicada.tools.approval.content

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.tools.finance.cells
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
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ApprovalContentActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
        signInLegacyFirm()
    }

    @Test
    fun projectStopApprovalShowsItsContentPassesAndRejects() {
        val stored = StandIn.server.collections["approvals"]!!.first { it["event_id"] == "7005" }
        fun open() = Robolectric.buildActivity(ApprovalContentActivity::class.java,
            ApprovalContentActivity.getIntent(RuntimeEnvironment.getApplication(), "7005", 1, 1)).setup().get().also { StandIn.idle() }
        // Taps pass or reject, fills the remark in the dialog that opens, and confirms. The dialog
        // is returned so its other fields can be checked afterwards.
        fun decide(activity: ApprovalContentActivity, button: Int, remark: String): android.app.Dialog {
            activity.findViewById<View>(button).tap()
            StandIn.idle()
            val dialog = ShadowDialog.getLatestDialog()
            dialog.findViewById<EditText>(R.id.editRemark).setText(remark)
            dialog.findViewById<View>(R.id.txtPositive).tap()
            StandIn.idle(1)
            return dialog
        }
        val activity = open()
        // Each row becomes key plus value, and rows are joined with single spaces.
        assertEquals("项目名称：张三诉李四合同纠纷 项目编号：（2024）民初101号 审批备注：当事人和解",
            activity.findViewById<RecyclerView>(R.id.recyclerView).cells(R.id.txtKey).joinToString(" ") { it.text(R.id.txtKey) + it.text(R.id.txtValue) })
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.bottomView).visibility)
        val pass = decide(activity, R.id.txtPass, "同意中止")
        assertEquals("未输入将自动生成编号", pass.findViewById<EditText>(R.id.editName).hint.toString())
        assertEquals("2 同意中止", "${stored["status"]} ${stored["remark"]}")
        assertEquals("已审批", activity.findViewById<TextView>(R.id.txtStatus).text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.bottomView).visibility)

        // Setting status to 1L puts the record back in the state the first opening saw, so the
        // reopened screen offers the reject button again.
        stored["status"] = 1L
        val again = open()
        decide(again, R.id.txtRebut, "材料不全")
        assertEquals("3 材料不全", "${stored["status"]} ${stored["remark"]}")
        assertEquals("已驳回", again.findViewById<TextView>(R.id.txtStatus).text.toString())
    }
}
