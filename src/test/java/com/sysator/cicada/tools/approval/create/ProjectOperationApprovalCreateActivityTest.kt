/*
 * Robolectric test of ProjectOperationApprovalCreateActivity asking to stop project 5001
 * (operation 3). Each submit is checked against the toast for the next missing choice: first the
 * reason, then the approval process. A choice is made by tapping a cell and sending a result
 * straight to the activity. The test ends by checking the activity's result and the single record
 * stored in "finance_approvals".
 */
package com.sysator.cicada.tools.approval.create

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.tools.approval.process.ApprovalProcessBean
import com.sysator.cicada.tools.approval.reason.OperationReasonActivity
import com.sysator.cicada.tools.finance.bindServices
import com.sysator.cicada.tools.finance.cells
import com.sysator.cicada.tools.finance.contract.create.ProjectInfo
import com.sysator.cicada.tools.finance.lastToast
import com.sysator.cicada.tools.finance.signInLegacyFirm
import com.sysator.cicada.tools.finance.tap
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProjectOperationApprovalCreateActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
        signInLegacyFirm()
        bindServices()
    }

    @Test
    fun requestToStopAProjectNeedsAReasonAndAProcess() {
        // Operation 3 with this project gives the title "中止申请" asserted below.
        val activity = Robolectric.buildActivity(ProjectOperationApprovalCreateActivity::class.java, ProjectOperationApprovalCreateActivity.open(
            RuntimeEnvironment.getApplication(), 3, ProjectInfo("5001", "张三诉李四合同纠纷"))).setup().get()
        StandIn.idle()
        assertEquals("中止申请", activity.findViewById<TextView>(R.id.iftTitle).text.toString())
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Taps ✓ and returns the latest toast, which carries the validation message while
        // something is still missing.
        fun submit(): String? {
            activity.findViewById<View>(R.id.iftActionRight).tap()
            StandIn.idle(1)
            return lastToast()
        }
        // Taps the single cell holding `id`, takes the intent it started for a result, and
        // delivers `result` as if the user had chosen it there. The request is returned so its
        // target can be checked.
        fun pick(id: Int, result: Intent): Intent {
            list.cells(id).single().findViewById<View>(id).tap()
            val request = shadowOf(activity).nextStartedActivityForResult.intent
            shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result)
            StandIn.idle()
            return request
        }
        assertEquals("请选择中止原因", submit())
        val reason = pick(R.id.layoutReason, Intent().putExtra("reasonId", "r2").putExtra("reasonName", "当事人和解"))
        assertEquals(OperationReasonActivity::class.java.name, reason.component!!.className)
        assertEquals("请选择审批流程", submit())
        // The chosen process goes through the "process" extra as an ApprovalProcessBean.
        pick(R.id.layoutApproval, Intent().putExtra("process", ApprovalProcessBean("8103", "项目状态审批流程", 1)))
        submit()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The finished activity reports the operation back to its caller in the "operation" extra.
        assertEquals(3, shadowOf(activity).resultIntent.getIntExtra("operation", 0))
        val stored = StandIn.server.collections["finance_approvals"]!!.single()
        // removeSuffix(".0") makes the check the same whether a number is stored as an integer or
        // a double, for example 3.0 is read as "3".
        assertEquals("3 8103 5001 2 r2", listOf("approve_type", "approve_process_id", "project_id", "new_status", "reason").joinToString(" ") {
            "${stored[it]}".removeSuffix(".0") })
    }
}
