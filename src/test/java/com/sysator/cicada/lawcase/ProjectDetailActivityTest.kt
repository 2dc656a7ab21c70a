package com.sysator.cicada.lawcase

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.lawcase.create.project.adviser.edit.EditAdviserProjectActivity
import com.sysator.cicada.project.more.ProjectMoreFragment
import com.sysator.cicada.tools.finance.cells
import com.sysator.cicada.tools.finance.lastToast
import com.sysator.cicada.tools.finance.tap
import com.sysator.cicada.tools.finance.text
import com.sysator.cicada.xtablayout.XTabLayout
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProjectDetailActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
        StandIn.signIn()
    }

    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun hubShowsPermittedTabsStarsAndSettingsListMembersAndGroups() {
        // nothing in the app opens this hub (see README); open() is the intent its callers build
        val hub = Robolectric.buildActivity(ProjectDetailActivity::class.java,
            ProjectDetailActivity.open(RuntimeEnvironment.getApplication(), "c1", "")).setup().get()
        StandIn.idle(1)
        assertEquals("赵某劳动争议仲裁", hub.findViewById<TextView>(R.id.iftTitle).text.toString())
        hub.findViewById<View>(R.id.iftActionRightSub).tap()
        StandIn.idle(1)
        assertEquals("项目关注成功", lastToast())
        assertEquals(true, StandIn.server.collections["chat_projects"]!!.first { it["project_id"] == "c1" }["is_favorite"])
        val tabs = hub.findViewById<XTabLayout>(R.id.tabLayout)
        assertEquals(listOf("任务", "文件", "动态", "设置"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })

        tabs.getTabAt(3)!!.select()
        StandIn.idle(1)
        val settings = hub.supportFragmentManager.fragments.filterIsInstance<ProjectMoreFragment>().single().requireView()
        assertEquals("赵某劳动争议仲裁", settings.text(R.id.txtProjectNameValue))
        assertEquals(listOf("张律师", "李律师"), settings.findViewById<RecyclerView>(R.id.recyclerViewMember).cells().map { it.text(R.id.txtUsername) })
        assertEquals(listOf("张律师"), settings.findViewById<RecyclerView>(R.id.recyclerViewSponsor).cells().map { it.text(R.id.txtUsername) })
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.txtEmpty).visibility)
        assertEquals(listOf("重点客户"), texts(settings.findViewById(R.id.layoutTagValue)))
        settings.findViewById<View>(R.id.layoutBaseInfo).tap()
        assertEquals(EditAdviserProjectActivity::class.java.name, shadowOf(hub).nextStartedActivityForResult.intent.component!!.className)
    }
}
