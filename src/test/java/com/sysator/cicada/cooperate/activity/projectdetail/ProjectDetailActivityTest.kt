/*
 * Checks a project's detail screen through its overview tab: the header values, the eight module
 * tabs in order, and the action buttons the granted rights unlock. Archiving goes through
 * ProjectOperateDialog twice. The first time, an approval switch is seeded in StandIn.server so
 * the dialog demands a flow; the second time it is removed, so only a reason is needed. The record
 * is then set back in the store and the overview refreshed, so the edit form can be opened and its
 * saved name checked.
 */
package com.sysator.cicada.cooperate.activity.projectdetail

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.cooperate.activity.editproject.EditProjectActivity
import com.sysator.cicada.cooperate.activity.projectdetail.overview.ProjectOverviewFragment
import com.sysator.cicada.cooperate.activity.projectlist.ProjectListFragment
import com.sysator.cicada.cooperate.activity.projecttab.openProjectTab
import com.sysator.cicada.main.tapPopupItem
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class ProjectDetailActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
    }

    @Test
    fun detailShowsHeaderTabsOverviewAndArchivesWithReasonAndEditsTheName() {
        // These four rights are what put 归档, 中止, 作废 and 编辑 in the button bar asserted below.
        grant("ARCHIVED_PROJECT", "STOP_PROJECT", "INVALID_PROJECT", "EDIT_OVERVIEW")
        val detail = openProject("张三合同纠纷案")
        // The header's four fields are joined with spaces, so one string covers name, status, type
        // and number.
        assertEquals("张三合同纠纷案 进行中 民事诉讼 2024民001", listOf(R.id.tvNameValue, R.id.tvProjectStatus, R.id.tvTypeValue, R.id.tvSNValue)
            .joinToString(" ") { detail.findViewById<TextView>(it).text })
        val tabs = detail.findViewById<TabLayout>(R.id.projectModuleTabs)
        assertEquals(listOf("概况", "客户", "案情", "合同及财务", "任务", "文件", "计时", "案件日志"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        val overview = detail.supportFragmentManager.fragments.filterIsInstance<ProjectOverviewFragment>().single()
        val buttons = overview.requireView().findViewById<ViewGroup>(R.id.llBtnContainer)
        assertEquals(listOf("归档", "中止", "作废", "编辑"), buttons.texts())

        // Archive: the approval flow is required when the firm switches it on; a reason always.
        StandIn.server.collections.getOrPut("approval_switches") { mutableListOf() } += mutableMapOf<String, Any?>("approve_type" to 12)
        buttons.tapText("归档")
        StandIn.idle(1)
        val dialog = overview.childFragmentManager.findFragmentByTag("ProjectOperateDialog") as DialogFragment
        val submit = dialog.requireView().findViewById<View>(R.id.btnSubmit)
        submit.performClick()
        assertEquals("请先选择审批流程", toast())
        // The first dialog is dismissed so the next tap makes a fresh one, which is then found
        // again under the same tag.
        dialog.dismiss()
        StandIn.server.collections.getValue("approval_switches").clear()
        buttons.tapText("归档")
        StandIn.idle(1)
        val dialog2 = overview.childFragmentManager.findFragmentByTag("ProjectOperateDialog") as DialogFragment
        dialog2.requireView().findViewById<View>(R.id.btnSubmit).performClick()
        assertEquals("请选择理由", toast())
        dialog2.requireView().findViewById<View>(R.id.tvReasonValue).performClick()
        StandIn.idle(1)
        tapPopupItem("履行完成")
        // The pause puts this submit tap more than 500 ms after the previous tap.
        Thread.sleep(600)
        dialog2.requireView().findViewById<View>(R.id.btnSubmit).performClick()
        StandIn.idle(1)
        // The stored status is read through a string template, so the check holds whether it is
        // stored as a number or as text. Archiving moves it to 5, which the header shows as 已归档,
        // and an archived project offers no buttons.
        assertEquals("5", "${StandIn.server.collections.getValue("projects").first { it["id"] == "5001" }["projectStatus"]}")
        assertEquals("已归档", detail.findViewById<TextView>(R.id.tvProjectStatus).text.toString())
        assertTrue(buttons.texts().toString() + detail.supportFragmentManager.fragments, buttons.texts().isEmpty())

        // Edit (the record is active again for this): no member card without the member right; the name is saved.
        StandIn.server.collections.getValue("projects").first { it["id"] == "5001" }["projectStatus"] = 3
        // refresh re-reads the record, so the buttons come back once the store holds status 3.
        overview.refresh()
        StandIn.idle(1)
        buttons.tapText("编辑")
        val edit = Robolectric.buildActivity(EditProjectActivity::class.java, shadowOf(detail).nextStartedActivityForResult.intent).setup().get()
        StandIn.idle(1)
        assertEquals(View.GONE, edit.findViewById<View>(R.id.memberInfoContainer).visibility)
        edit.findViewById<EditText>(R.id.etProjectName).setText("张三合同纠纷二审")
        edit.findViewById<View>(R.id.btnSubmit).performClick()
        StandIn.idle(1)
        // The saved name is read back from the store for project 5001, the project opened above.
        assertEquals("张三合同纠纷二审", StandIn.server.collections.getValue("projects").first { it["id"] == "5001" }["projectName"])
        assertTrue(edit.isFinishing)
    }
}
