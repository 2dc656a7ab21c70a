/*
 * Checks the new-task form reached from MainActivity's calendar tab: "+" followed by the 添加任务
 * popup item starts CreateTaskActivity, whose list is laid out at a fixed size before use. One
 * test walks through the checks made before saving, each reported by a toast, and then the cancel
 * action. The other picks a project and then a stage in ChooseProjectStageTaskLinkDialog and
 * saves. Saving needs a name, a project and a stage, in that order, and the stage picker refuses
 * to open until a project is chosen.
 */
package com.sysator.cicada.task.create

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.cooperate.activity.projectdetail.time.ChooseProjectStageTaskLinkDialog
import com.sysator.cicada.main.MainActivity
import com.sysator.cicada.main.tapPopupItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CreateTaskActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
        StandIn.signIn()
        StandIn.bindImService()
    }

    /**
     * Reads R.id.txtToast from the custom view of the latest toast; it fails if no toast has been
     * shown.
     */
    private val toast get() = ShadowToast.getLatestToast().view.findViewById<TextView>(R.id.txtToast).text.toString()

    /** The calendar tab's "+" -> 添加任务 opens the form, its list laid out. */
    private fun openCreateTask(): CreateTaskActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)).setup().get()
        StandIn.idle()
        main.findViewById<View>(R.id.tabCalendar).performClick()
        StandIn.idle()
        // After the calendar tab is selected, its page is found by fragment tag "1"; its floating
        // action opens the popup that holds 添加任务.
        main.supportFragmentManager.findFragmentByTag("1")!!.requireView().findViewById<View>(R.id.iftFloatingAction).performClick()
        tapPopupItem("添加任务")
        val create = Robolectric.buildActivity(CreateTaskActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val list = create.findViewById<ViewGroup>(R.id.recyclerView)
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 1600)
        return create
    }

    @Test
    fun theCalendarTabsNewTaskFormChecksNameProjectAndStageBeforeSaving() {
        val create = openCreateTask()
        val ok = create.findViewById<View>(R.id.iftActionRight)
        ok.performClick()
        assertEquals("任务名称不能为空", toast)
        create.findViewById<EditText>(R.id.editTaskNameValue).setText("准备证据目录")
        Thread.sleep(600)
        ok.performClick()
        assertEquals("没有关联项目", toast)
        // The stage choice is checked before the dialog opens: with no project chosen, it only
        // shows a toast.
        create.findViewById<View>(R.id.txtChoiceStageKey).performClick()
        assertEquals("请先选择项目", toast)
        // The left action cancels with a toast and finishes the activity without saving anything.
        create.findViewById<View>(R.id.iftActionLeft).performClick()
        assertEquals("已取消创建任务", toast)
        assertTrue(create.isFinishing)
    }

    /**
     * Lays out the list with id on the dialog page at index page and returns its first row. The
     * callers use page 0 for projects and page 1 for stages. idle() runs first so the page's data
     * has arrived.
     */
    private fun rows(dialog: ChooseProjectStageTaskLinkDialog, page: Int, id: Int): ViewGroup {
        StandIn.idle()
        val list = dialog.fragments[page].requireView().findViewById<ViewGroup>(id)
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 1600)
        return list.getChildAt(0) as ViewGroup
    }

    @Test
    fun aTaskIsSavedAfterItsProjectThenItsStageArePicked() {
        val create = openCreateTask()
        create.findViewById<EditText>(R.id.editTaskNameValue).setText("准备证据目录")
        // The dialog is looked up by its class's simple name each time it is needed, after the
        // click that shows it.
        val dialog = { create.supportFragmentManager.findFragmentByTag(ChooseProjectStageTaskLinkDialog::class.java.simpleName) as ChooseProjectStageTaskLinkDialog }
        create.findViewById<View>(R.id.txtRelationProjectKey).performClick()
        StandIn.idle()
        Thread.sleep(1200) // the project search waits 1 s after typing
        // The link button of the first project row selects that project; the saved task later
        // carries its project_id 5001.
        rows(dialog(), 0, R.id.rvLinkProject).findViewById<View>(R.id.tvLink).performClick()
        StandIn.idle()
        val ok = create.findViewById<View>(R.id.iftActionRight)
        ok.performClick()
        // With a project but no stage, saving is refused with its own toast.
        assertEquals("没有选择阶段", toast)
        create.findViewById<View>(R.id.txtChoiceStageKey).performClick()
        StandIn.idle()
        rows(dialog(), 1, R.id.rvStage).findViewById<View>(R.id.layoutContent).performClick()
        StandIn.idle()
        Thread.sleep(600)
        ok.performClick()
        StandIn.idle()
        assertEquals("任务保存成功", toast)
        val task = StandIn.server.collections.getValue("stage_tasks").single { it["title"] == "准备证据目录" }
        // The saved record holds the picked project 5001 and stage 7001 together with the typed
        // title.
        assertEquals(listOf("5001", "7001", "准备证据目录"), listOf(task["project_id"], task["stage_id"], task["title"]))
    }
}
