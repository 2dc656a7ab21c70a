/*
 * Runs the stamp application form through its required fields in order, with each submit returning
 * the message for the first one still missing. pick clicks a key in its row, answers the started
 * activity with RESULT_OK and a Parcelable, and returns the request intent. Once the approval
 * process is chosen, submit succeeds and the activity finishes. finance_approvals then holds one
 * record with the project, stamp type, count, approve_type 6 and the process id.
 */
package com.sysator.cicada.tools.finance.stamp.create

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
import com.sysator.cicada.tools.approval.process.ApprovalProcessActivity
import com.sysator.cicada.tools.approval.process.ApprovalProcessBean
import com.sysator.cicada.tools.finance.cells
import com.sysator.cicada.tools.finance.lastToast
import com.sysator.cicada.tools.finance.submit
import com.sysator.cicada.tools.finance.tap
import com.sysator.cicada.tools.finance.single.SingleItemBean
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
class StampEditActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
        signInLegacyFirm()
    }

    @Test
    fun applyForStampRefusesEachMissingFieldThenSendsItForApproval() {
        val activity = Robolectric.buildActivity(StampEditActivity::class.java, toolCellIntent("用章申请")).setup().get()
        StandIn.idle()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // A row is found by a view id it contains; single() fails if that id appears in no row or
        // in several.
        fun row(id: Int) = list.cells(id).single()
        // Unlike the receipt form's helper, this one does not check the started class itself. It
        // returns the request so a caller can check it, as is done for the approval process.
        fun pick(key: Int, extra: String, value: Parcelable): Intent {
            row(key).findViewById<View>(key).performClick()
            val request = shadowOf(activity).nextStartedActivityForResult.intent
            shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent().putExtra(extra, value))
            StandIn.idle()
            return request
        }

        assertEquals("请选择项目", activity.submit())
        pick(R.id.txtProjectNameKey, "project", ProjectBean(id = "5001", name = "张三诉李四合同纠纷"))
        assertEquals("请选择用章类型", activity.submit())
        pick(R.id.txtTypeKey, "single_choice", SingleItemBean("41", "公章"))
        assertEquals("请输入用章份数", activity.submit())
        // The count is typed with focus taken before setText and released after it, the same way
        // the receipt form's amount is entered.
        row(R.id.editCountValue).findViewById<EditText>(R.id.editCountValue).run { requestFocus(); setText("3"); clearFocus() }
        // The firm has a stamp approval process, so one must be chosen.
        assertEquals("请选择审批流程", activity.submit())
        // The ApprovalProcessBean carries id 8101, a name and 1; of these, only the id is checked
        // in the stored record below.
        val process = pick(R.id.txtApprovalKey, "process", ApprovalProcessBean("8101", "用章审批流程", 1))
        assertEquals(ApprovalProcessActivity::class.java.name, process.component!!.className)

        assertEquals("用章申请提交成功", activity.submit())
        assertTrue(activity.isFinishing)
        val stored = StandIn.server.collections["finance_approvals"]!!.single()
        // Each stored field is rendered through a string template, so numeric and string values
        // compare the same way: project 5001, stamp type 41, count 3, approve_type 6, process
        // 8101.
        assertEquals("5001 41 3 6 8101", listOf("project_id", "stamp_type_id", "stamp_count", "approve_type", "approve_process_id").joinToString(" ") { "${stored[it]}" })
    }
}
