package com.sysator.cicada.cooperate.activity.projectdetail.time

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.cooperate.activity.create.SimpleMessageDialog
import com.sysator.cicada.cooperate.activity.projectdetail.openProject
import com.sysator.cicada.cooperate.activity.projectdetail.toast
import com.sysator.cicada.cooperate.activity.projecttab.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class ProjectTimeFragmentTest {

    @Before
    fun setUp() {
        StandIn.start()
    }

    @Test
    fun timeTabListsEntriesAndOneRecordIsShownAndDeleted() {
        val detail = openProject("张三合同纠纷案")
        detail.findViewById<ViewPager>(R.id.mViewPager).currentItem = 6
        StandIn.idle(1)
        val tab = detail.supportFragmentManager.fragments.filterIsInstance<ProjectTimeFragment>().single()
        val rv = tab.requireView().findViewById<RecyclerView>(R.id.rvTimeList)
        assertTrue(rv.texts().toString(), rv.texts().containsAll(listOf("张律师", "办案")))
        assertEquals("1", tab.requireView().findViewById<android.widget.TextView>(R.id.tvTotalCountValue).text.toString())

        (0 until rv.childCount).map { rv.getChildAt(it) }.first { "办案" in it.texts() }.performClick()
        val time = Robolectric.buildActivity(TimeDetailActivity::class.java, shadowOf(detail).nextStartedActivityForResult.intent).setup().get()
        StandIn.idle(1)
        assertTrue("阅卷" in time.findViewById<View>(R.id.llDetail).texts())

        Thread.sleep(600)
        time.findViewById<View>(R.id.btnDeleteTime).performClick()
        StandIn.idle()
        val confirm = time.supportFragmentManager.findFragmentByTag("SimpleMessageDialog") as SimpleMessageDialog
        confirm.dialog!!.findViewById<View>(R.id.txt_positive).performClick()
        StandIn.idle(1)
        assertEquals("计时删除成功", toast())
        assertTrue(StandIn.server.collections.getValue("timings").none { it["id"] == "8001" })
    }
}
