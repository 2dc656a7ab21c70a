/*
 * Tests the legacy project hub: its title, its star action, the tabs it shows for the user's
 * rights, the settings page and the time tab. openProjectHub builds ProjectDetailActivity from the
 * intent made by its open factory and idles once. The first test follows the star to the server's
 * chat_projects record and reads members, sponsors and tags from ProjectMoreFragment. The second
 * seeds timings and grants PRO_TIMING; it checks that the time tab lists only this project's
 * entries and that a row opens TimeDetailsActivity with the entry's fields.
 */
package com.sysator.cicada.lawcase

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.cooperate.activity.projectdetail.grant
import com.sysator.cicada.lawcase.create.project.adviser.edit.EditAdviserProjectActivity
import com.sysator.cicada.project.more.ProjectMoreFragment
import com.sysator.cicada.time.details.TimeDetailsActivity
import com.sysator.cicada.time.fragment.TimeListFragment
import com.sysator.cicada.tools.finance.cells
import com.sysator.cicada.tools.finance.lastToast
import com.sysator.cicada.tools.finance.tap
import com.sysator.cicada.tools.finance.text
import com.sysator.cicada.xtablayout.XTabLayout
import com.sysator.cicada.tools.finance.texts
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The legacy project hub, opened with the intent its callers build (nothing in the app opens it, see README). */
internal fun openProjectHub(projectId: String, name: String = ""): ProjectDetailActivity =
    Robolectric.buildActivity(ProjectDetailActivity::class.java, ProjectDetailActivity.open(RuntimeEnvironment.getApplication(), projectId, name))
        .setup().get().also { StandIn.idle(1) }

@RunWith(RobolectricTestRunner::class)
class ProjectDetailActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
        StandIn.signIn()
    }

    @Test
    fun hubShowsPermittedTabsStarsAndSettingsListMembersAndGroups() {
        // Project c1 is seeded on the server, and its name fills the title.
        val hub = openProjectHub("c1")
        assertEquals("赵某劳动争议仲裁", hub.findViewById<TextView>(R.id.iftTitle).text.toString())
        hub.findViewById<View>(R.id.iftActionRightSub).tap()
        StandIn.idle(1)
        assertEquals("项目关注成功", lastToast())
        // The star is saved as is_favorite true on the c1 record.
        assertEquals(true, StandIn.server.collections["chat_projects"]!!.first { it["project_id"] == "c1" }["is_favorite"])
        val tabs = hub.findViewById<XTabLayout>(R.id.tabLayout)
        // Without the timing right the hub has four tabs, with settings at index 3.
        assertEquals(listOf("任务", "文件", "动态", "设置"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })

        tabs.getTabAt(3)!!.select()
        StandIn.idle(1)
        val settings = hub.supportFragmentManager.fragments.filterIsInstance<ProjectMoreFragment>().single().requireView()
        assertEquals("赵某劳动争议仲裁", settings.text(R.id.txtProjectNameValue))
        assertEquals(listOf("张律师", "李律师"), settings.findViewById<RecyclerView>(R.id.recyclerViewMember).cells().map { it.text(R.id.txtUsername) })
        assertEquals(listOf("张律师"), settings.findViewById<RecyclerView>(R.id.recyclerViewSponsor).cells().map { it.text(R.id.txtUsername) })
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.txtEmpty).visibility)
        assertEquals(listOf("重点客户"), settings.findViewById<View>(R.id.layoutTagValue).texts())
        settings.findViewById<View>(R.id.layoutBaseInfo).tap()
        // Editing the base info starts the adviser-project editor for a result.
        assertEquals(EditAdviserProjectActivity::class.java.name, shadowOf(hub).nextStartedActivityForResult.intent.component!!.className)
    }

    @Test
    fun timeTabListsTheProjectsEntriesOfAllMembersAndARowOpensItsDetails() {
        grant("PRO_TIMING")
        // Seeds ids 6200 to 6202 from the index: c1 by 2001, c1 by 2002 and 5001 by 2001. Each
        // entry lasts 5400 s, and their create_time values end at 10:30, 10:31 and 10:32.
        StandIn.server.collections.getOrPut("timings") { mutableListOf() } += listOf("c1" to "2001", "c1" to "2002", "5001" to "2001").mapIndexed { i, (p, u) ->
            mutableMapOf<String, Any?>("id" to "620$i", "project_id" to p, "user_id" to u, "description" to "计时$i", "work_hour" to 5400,
                "begin_time" to "2024-05-06 09:00:00", "end_time" to "2024-05-06 10:30:00", "create_time" to "2024-05-06 10:3$i:00") }
        // Only 6200 gets names for project, stage, task and category, so the details card below
        // has values to show.
        StandIn.server.collections["timings"]!!.first { it["id"] == "6200" } += mapOf("project_name" to "赵某劳动争议仲裁", "stage_name" to "立案", "task_name" to "提交立案材料", "category_name" to "办案")
        val hub = openProjectHub("c1")
        val tabs = hub.findViewById<XTabLayout>(R.id.tabLayout)
        // The timing right adds a time tab at index 3 and moves settings to index 4.
        assertEquals(listOf("任务", "文件", "动态", "计时", "设置"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        tabs.getTabAt(3)!!.select()
        StandIn.idle(1)
        val rows = hub.supportFragmentManager.fragments.filterIsInstance<TimeListFragment>().single().requireView().findViewById<RecyclerView>(R.id.recyclerView).cells(R.id.tvDescribe)
        // Both members' c1 entries appear, while 6202 of project 5001 does not; the name cell is
        // cut at its first '-'.
        assertEquals(listOf("张律师 计时0", "李律师 计时1"), rows.map { it.text(R.id.tvName).substringBefore('-') + " " + it.text(R.id.tvDescribe) })
        // The more button is hidden on these rows.
        assertEquals(View.GONE, rows[0].findViewById<View>(R.id.rlMore).visibility)

        rows[0].tap()
        // The row starts the details screen with a plain start, not for a result.
        val details = Robolectric.buildActivity(TimeDetailsActivity::class.java, shadowOf(hub).nextStartedActivity).setup().get()
        StandIn.idle(1)
        val list = details.findViewById<RecyclerView>(R.id.recyclerView)
        // 5400 seconds is 90 minutes, shown as 01:30.
        assertEquals("01:30", list.cells(R.id.tvTodayTime).single().text(R.id.tvTodayTime))
        val card = list.cells(R.id.txtRelationProjectValue).single()
        // The times come out as yyyy.MM.dd HH:mm, built from the stored yyyy-MM-dd HH:mm:ss
        // values.
        assertEquals(listOf("赵某劳动争议仲裁", "立案", "提交立案材料", "2024.05.06 09:00", "2024.05.06 10:30", "办案", "计时0", "张律师"),
            listOf(R.id.txtRelationProjectValue, R.id.textRelationStageValue, R.id.txtRelationTaskValue, R.id.txtBeginTimeValue, R.id.txtEndTimeValue,
                R.id.txtWorkTypeValue, R.id.editDescribeValue, R.id.txtCreateUserValue).map { card.text(it) })
    }
}
