/*
 * Checks that the project detail's approval-log tab lists approval records only, while its trend
 * dialog lists every activity. The test opens the seeded project with openProject and turns the
 * detail's ViewPager to page 7, where the log fragment lives. It then reads the rendered texts of
 * the record list before and after opening the dialog, and StandIn.idle(1) after each step lets
 * the loads and the dialog settle.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.log

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.cooperate.activity.projectdetail.openProject
import com.sysator.cicada.tools.finance.texts
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class ProjectApprovalLogFragmentTest {

    @Before
    fun setUp() {
        StandIn.start()
    }

    @Test
    fun logTabListsApprovalRecordsAndTheTrendDialogAllActivity() {
        val detail = openProject("张三合同纠纷案")
        detail.findViewById<ViewPager>(R.id.mViewPager).currentItem = 7
        StandIn.idle(1)
        val log = detail.supportFragmentManager.fragments.filterIsInstance<ProjectApprovalLogFragment>().single()
        val shown = log.requireView().findViewById<View>(R.id.rvRecord).texts()
        // The creation entry must be absent here but present in the dialog below, and the rendered
        // texts serve as the failure message.
        assertTrue(shown.toString(), "立项项目：新案件" in shown && "创建了项目" !in shown && "张律师" in shown)

        log.requireView().findViewById<View>(R.id.btnCaseTinder).performClick()
        StandIn.idle(1)
        // The dialog is added to the log fragment's child manager, so it is looked up there by tag
        // rather than on the activity.
        val trend = log.childFragmentManager.findFragmentByTag("ProjectTrendDialog") as ProjectTrendDialog
        val all = trend.requireView().findViewById<View>(R.id.rvProjectTrend).texts()
        assertTrue(all.toString(), all.containsAll(listOf("立项项目：新案件", "创建了项目")))
    }
}
