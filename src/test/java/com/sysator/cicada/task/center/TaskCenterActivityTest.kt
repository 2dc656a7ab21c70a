/*
 * Checks the tab pages of TaskCenterActivity against project_tasks records seeded in
 * StandIn.server. Scope 0 lists both tasks and the overdue label, scope 1 only the task due later,
 * and scope 2 only the overdue one. Ticking a task sets its taskStatus to 1. Pages are matched by
 * their "scope" argument, not by their position among the activity's fragments.
 */
package com.sysator.cicada.task.center

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.tools.finance.texts
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TaskCenterActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
        StandIn.signIn()
    }

    /** Lays a page's list out (the pager has no size here) and returns its texts. */
    private fun shown(page: TaskCenterFragment) = page.requireView().findViewById<View>(R.id.mRecyclerView).let {
        it.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        it.layout(0, 0, 480, 1600)
        it.texts()
    }

    /**
     * Builds one record in the shape the task center reads. Only the id, name and end date vary,
     * and endTime is always midnight.
     */
    private fun task(id: String, name: String, end: DateTime) = mutableMapOf<String, Any?>("taskId" to id, "taskName" to name,
        "projectId" to "8001", "projectName" to "张三诉李四", "projectSn" to "2024-001", "projectType" to "1", "projectTypeName" to "诉讼",
        "stageId" to "1", "ctime" to "", "mtime" to "", "taskLevel" to 0, "taskStatus" to 0,
        "endDate" to end.toString("yyyy-MM-dd"), "endTime" to "00:00:00")

    @Test
    fun tabsSplitOverdueTasksAndTickingCompletesOne() {
        val tasks = StandIn.server.collections.getOrPut("project_tasks") { mutableListOf() }
        // Ending three days ago makes t1 overdue and labelled 逾期3天; t2 ends seven days ahead, so
        // it is not.
        tasks += task("t1", "提交证据", DateTime.now().minusDays(3))
        tasks += task("t2", "准备答辩状", DateTime.now().plusDays(7))

        // The Tools tab's "项目任务" tile opens this intent.
        val center = Robolectric.buildActivity(TaskCenterActivity::class.java,
            TaskCenterActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get()
        StandIn.idle(1)
        val pages = center.supportFragmentManager.fragments.filterIsInstance<TaskCenterFragment>()
            .associateBy { it.requireArguments().getInt("scope") }
        val all = shown(pages.getValue(0))
        assertTrue(all.containsAll(listOf("提交证据", "准备答辩状", "逾期3天")))
        assertEquals(listOf(false, true), listOf("提交证据", "准备答辩状").map { it in shown(pages.getValue(1)) })
        assertEquals(listOf(true, false), listOf("提交证据", "准备答辩状").map { it in shown(pages.getValue(2)) })

        val list = pages.getValue(0).requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        // The row is picked by its texts from the laid-out children, so it does not depend on the
        // order of the children.
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { "准备答辩状" in it.texts() }
        row.findViewById<View>(R.id.iftComplete).performClick()
        StandIn.idle()
        // Ticking t2 on the scope 0 page writes the completed status 1 into its record.
        assertEquals(1, tasks.first { it["taskId"] == "t2" }["taskStatus"])
    }
}
