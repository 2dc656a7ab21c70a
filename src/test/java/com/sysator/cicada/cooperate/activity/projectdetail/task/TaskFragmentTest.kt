/*
 * Walks the task tab of a project detail from refused actions to a saved stage and task. The user
 * first lacks the rights, so the add-stage and import buttons only toast; after grant and the
 * update event, the same add-stage button works. The save helper fills and confirms the input
 * dialog that both the stage and the task buttons open. The test then checks the list, the
 * server's project_tasks collection and the task detail screen that gets started.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.task

import android.view.View
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.cooperate.activity.projectdetail.grant
import com.sysator.cicada.cooperate.activity.projectdetail.openProject
import com.sysator.cicada.cooperate.activity.projectdetail.toast
import com.sysator.cicada.cooperate.activity.projecttask.ProjectTaskDetailActivity
import com.sysator.cicada.cooperate.entity.UpdateProjectDetailEvent
import com.sysator.cicada.utils.CicadaEventBus
import com.sysator.cicada.tools.finance.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class TaskFragmentTest {

    @Before
    fun setUp() {
        StandIn.start()
    }

    /**
     * Expects the input dialog to be open on the fragment's child manager; the !! on dialog fails
     * the test if it is not showing.
     */
    private fun TaskFragment.save(text: String) {
        val input = childFragmentManager.findFragmentByTag("SimpleInputDialog") as DialogFragment
        // Lets wall-clock time pass so that the save click does not follow too closely on the
        // click that opened the dialog.
        Thread.sleep(600)
        input.dialog!!.findViewById<EditText>(R.id.etContent).setText(text)
        input.dialog!!.findViewById<View>(R.id.ifBtnSave).performClick()
        StandIn.idle(1)
    }

    @Test
    fun stagesNeedTheRightAndANameThenATaskIsAddedAndOpened() {
        val detail = openProject("张三合同纠纷案")
        // Page 4 of the detail's pager holds the task fragment.
        detail.findViewById<ViewPager>(R.id.mViewPager).currentItem = 4
        StandIn.idle(1)
        val tasks = detail.supportFragmentManager.fragments.filterIsInstance<TaskFragment>().single()
        val rv = tasks.requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        rv.findViewById<View>(R.id.btnAddStage).performClick()
        assertEquals("你没有添加阶段的权限", toast())
        rv.findViewById<View>(R.id.btnImport).performClick()
        assertEquals("你没有导入模板的权限", toast())

        // The firm grants the stage right; the detail reloads the user's rights.
        grant("EDIT_STAGE")
        // Posting the event is what makes the detail reload, so it must come after grant; the
        // sleep below lets wall-clock time pass before the next click.
        CicadaEventBus.send(UpdateProjectDetailEvent())
        StandIn.idle(1)
        Thread.sleep(600)
        rv.findViewById<View>(R.id.btnAddStage).performClick()
        StandIn.idle(1)
        // A name made of a single space is refused with the same prompt toast as an empty one.
        tasks.save(" ")
        assertEquals("请输入内容", toast())
        tasks.save("立案阶段")
        // Cells are trimmed before comparing, so padding around the rendered name does not fail
        // the match.
        assertTrue(rv.texts().toString(), rv.texts().any { it.trim() == "立案阶段" })

        // The add-task button appears in the list once the stage exists, and it opens the same
        // input dialog.
        rv.findViewById<View>(R.id.diftAdd).performClick()
        StandIn.idle(1)
        tasks.save("提交起诉状")
        // The new task is stored under project 5001, the id carried by the detail opened above.
        assertTrue(StandIn.server.collections.getValue("project_tasks").any { it["taskName"] == "提交起诉状" && it["projectId"] == "5001" })
        assertTrue(rv.texts().toString(), rv.texts().any { it.trim() == "提交起诉状" })
        // Adding a task also starts its detail screen for a result.
        assertEquals(ProjectTaskDetailActivity::class.java.name, shadowOf(detail).nextStartedActivityForResult.intent.component!!.className)
    }
}
