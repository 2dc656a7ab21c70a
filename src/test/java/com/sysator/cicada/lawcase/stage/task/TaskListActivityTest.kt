/*
 * Checks the task list of stage s1 in project p1, opened through TaskListActivity.open: reordering
 * tasks by drag, filtering through the popup, completing a task, renaming and deleting the stage,
 * and adding a task through TaskDetailActivity. Robolectric only records the activities the screen
 * starts, so the test builds each one from its recorded intent and hands results back with
 * receiveResult. The StandIn server's collections are read to check each write. They are also
 * edited directly, to make the stage vanish while the new-task form is open.
 */
package com.sysator.cicada.lawcase.stage.task

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.base.permission.PermissionTransformer
import com.sysator.cicada.lawcase.stage.RenameActivity
import com.sysator.cicada.lawcase.stage.drag
import com.sysator.cicada.main.tapPopupItem
import com.sysator.cicada.task.TaskDetailActivity
import com.sysator.cicada.tools.finance.cells
import com.sysator.cicada.tools.finance.lastToast
import com.sysator.cicada.tools.finance.tap
import io.reactivex.Flowable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TaskListActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
        StandIn.signIn()
    }

    @Test
    fun stageTasksFilterCompleteRenameAndDelete() {
        val app = RuntimeEnvironment.getApplication()
        // The permission step for p1 runs before the activity is built, as in the other screens of
        // these tests.
        Flowable.just(0).compose(PermissionTransformer<Int>("p1")).blockingFirst()
        val act = Robolectric.buildActivity(TaskListActivity::class.java, TaskListActivity.open(app, "p1", "1", "s1")).setup().get()
        StandIn.idle(1)
        val list = act.findViewById<RecyclerView>(R.id.recyclerView)
        // Reads task titles from the bound rows on each call, so it reflects the list after every
        // reload.
        fun rows() = list.cells(R.id.txtName1).map { it.findViewById<TextView>(R.id.txtName1).text.toString() }
        assertEquals("立案", act.findViewById<TextView>(R.id.iftTitle).text.toString())
        assertEquals(listOf("收集证据", "提交立案材料"), rows())
        // Uses the drag helper from the stage test. The stored stage_tasks of s1 must follow the
        // new order, and the assertion checks the collection's own order, without sorting it.
        list.drag(1, 0)
        assertEquals(listOf("提交立案材料", "收集证据"), rows())
        assertEquals(listOf("提交立案材料", "收集证据"), StandIn.server.collections["stage_tasks"]!!.filter { it["stage_id"] == "s1" }.map { it["title"] })

        act.findViewById<View>(R.id.iftActionRightSub).tap()
        StandIn.idle(1)
        // The filter popup is measured and laid out by hand at 1000 by 2000 px so that its filter
        // list binds rows that cells can find.
        val pop = shadowOf(app).latestPopupWindow.contentView
        pop.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        pop.layout(0, 0, 1000, 2000)
        // Chooses the unfinished filter, which narrows the rows to the single one asserted below.
        pop.findViewById<RecyclerView>(R.id.recyclerViewFilter).cells().first { (it as? TextView)?.text == "未完成" }.tap()
        pop.findViewById<View>(R.id.txtEnsure).performClick()
        StandIn.idle(1)
        assertEquals(listOf("提交立案材料"), rows())
        // Ticks the remaining task's checkbox. The stored task_status is compared as a string, so
        // either a number or a string 1 passes.
        list.cells(R.id.iftCheckBox1)[0].findViewById<View>(R.id.iftCheckBox1).performClick()
        StandIn.idle(1)
        assertEquals("1", "${StandIn.server.collections["stage_tasks"]!!.first { it["title"] == "提交立案材料" }["task_status"]}")

        // The right action opens a popup menu. Picking the rename entry starts RenameActivity,
        // whose intent is read next.
        act.findViewById<View>(R.id.iftActionRight).tap()
        StandIn.idle(1)
        tapPopupItem("重命名")
        val started = shadowOf(act).nextStartedActivity
        val rename = Robolectric.buildActivity(RenameActivity::class.java, started).setup().get()
        // A name made of one space is refused with the empty-name toast, so blank names count as
        // empty.
        rename.findViewById<EditText>(R.id.editName).setText(" ")
        rename.findViewById<View>(R.id.iftActionRight).performClick()
        assertEquals("阶段名称不能为空", lastToast())
        rename.findViewById<EditText>(R.id.editName).setText("立案审查")
        rename.findViewById<View>(R.id.iftActionRight).performClick()
        // Returns RenameActivity's result intent to the list screen. The screen then shows the new
        // name as its title and stores it on stage s1.
        shadowOf(act).receiveResult(started, Activity.RESULT_OK, shadowOf(rename).resultIntent)
        StandIn.idle(1)
        assertEquals("立案审查", act.findViewById<TextView>(R.id.iftTitle).text.toString())
        assertEquals("立案审查", StandIn.server.collections["case_stages"]!!.first { it["id"] == "s1" }["name"])

        act.findViewById<View>(R.id.iftActionRight).tap()
        StandIn.idle(1)
        tapPopupItem("删除")
        // The delete confirmation is a DialogFragment tagged "delete" that wraps an AlertDialog.
        // Its positive button removes s1 from case_stages and finishes the activity.
        val dialog = (act.supportFragmentManager.findFragmentByTag("delete") as DialogFragment).dialog as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        StandIn.idle(1)
        assertTrue(StandIn.server.collections["case_stages"]!!.none { it["id"] == "s1" })
        assertTrue(act.isFinishing)
    }

    @Test
    fun plusCreatesATaskInTheStageAfterRefusingAnEmptyName() {
        val app = RuntimeEnvironment.getApplication()
        Flowable.just(0).compose(PermissionTransformer<Int>("p1")).blockingFirst()
        val act = Robolectric.buildActivity(TaskListActivity::class.java, TaskListActivity.open(app, "p1", "1", "s1")).setup().get()
        StandIn.idle(1)
        act.findViewById<View>(R.id.iftFloatingAction).tap()
        // The floating action starts TaskDetailActivity for a result. The intent is kept so the
        // result can be handed back to the list at the end.
        val started = shadowOf(act).nextStartedActivityForResult.intent
        val add = Robolectric.buildActivity(TaskDetailActivity::class.java, started).setup().get()
        StandIn.idle(1)
        assertEquals("新建任务", add.findViewById<TextView>(R.id.iftTitle).text.toString())
        val rows = add.findViewById<RecyclerView>(R.id.recyclerView)
        // Saving with no name stores nothing, so there are still two tasks, and the name field is
        // marked activated.
        add.findViewById<View>(R.id.iftActionRight).tap()
        StandIn.idle(1)
        val name = rows.cells(R.id.editTaskNameValue).single().findViewById<EditText>(R.id.editTaskNameValue)
        assertTrue(name.isActivated)
        assertEquals(2, StandIn.server.collections["stage_tasks"]!!.size)
        // The text is set between requestFocus and clearFocus, the way a user would edit the
        // field.
        name.requestFocus(); name.setText("准备开庭"); name.clearFocus()
        // a stage deleted meanwhile: the server's -100 is told, nothing stored, the form stays
        val stages = StandIn.server.collections["case_stages"]!!
        // Removes s1 from case_stages but keeps the record, so it can be put back later.
        val stage = stages.first { it["id"] == "s1" }.also { stages.remove(it) }
        add.findViewById<View>(R.id.iftActionRight).tap()
        StandIn.idle(1)
        assertEquals("该案件阶段不存在", lastToast())
        assertFalse(add.isFinishing)
        // Puts s1 back in first place so the next save finds the stage.
        stages.add(0, stage)
        add.findViewById<View>(R.id.iftActionRight).tap()
        StandIn.idle(1)
        // A successful save sets RESULT_OK, finishes the form and stores the new task under stage
        // s1.
        assertEquals(Activity.RESULT_OK, shadowOf(add).resultCode)
        assertTrue(add.isFinishing)
        assertEquals("s1", StandIn.server.collections["stage_tasks"]!!.single { it["title"] == "准备开庭" }["stage_id"])
        // Handing the result back makes the list show the new task.
        shadowOf(act).receiveResult(started, Activity.RESULT_OK, shadowOf(add).resultIntent)
        StandIn.idle(1)
        assertTrue("准备开庭" in act.findViewById<RecyclerView>(R.id.recyclerView).cells(R.id.txtName1).map { it.findViewById<TextView>(R.id.txtName1).text.toString() })
    }
}
