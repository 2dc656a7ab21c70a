/*
 * Covers the project detail's time tab: listing entries, opening one, deleting it and editing its
 * duration. Each test opens the seeded project, moves the pager to page 6, clicks the list row
 * containing the work type and builds TimeDetailActivity from the intent the detail recorded. The
 * delete path confirms through SimpleMessageDialog and checks that timing 8001 leaves the server.
 * The edit path drives EditTimeActivity and checks the stored duration, description and end time.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.time

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.cooperate.activity.create.SimpleMessageDialog
import com.sysator.cicada.cooperate.activity.projectdetail.openProject
import com.sysator.cicada.cooperate.activity.projectdetail.toast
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
        // The header count matches the single seeded entry of this project.
        assertEquals("1", tab.requireView().findViewById<android.widget.TextView>(R.id.tvTotalCountValue).text.toString())

        (0 until rv.childCount).map { rv.getChildAt(it) }.first { "办案" in it.texts() }.performClick()
        // The row is picked by its texts rather than its position; Robolectric only records the
        // start, so the details screen is built from that intent.
        val time = Robolectric.buildActivity(TimeDetailActivity::class.java, shadowOf(detail).nextStartedActivityForResult.intent).setup().get()
        StandIn.idle(1)
        assertTrue("阅卷" in time.findViewById<View>(R.id.llDetail).texts())

        // Wall-clock time passes before the delete click, as in the other tests that wait before
        // closely spaced clicks.
        Thread.sleep(600)
        time.findViewById<View>(R.id.btnDeleteTime).performClick()
        // The confirm dialog is looked up by tag only after this idle, once its fragment has been
        // added.
        StandIn.idle()
        val confirm = time.supportFragmentManager.findFragmentByTag("SimpleMessageDialog") as SimpleMessageDialog
        confirm.dialog!!.findViewById<View>(R.id.txt_positive).performClick()
        StandIn.idle(1)
        assertEquals("计时删除成功", toast())
        // The deletion reaches the server: no timing with id 8001 remains.
        assertTrue(StandIn.server.collections.getValue("timings").none { it["id"] == "8001" })
    }

    @Test
    fun editingARecordKeepsAtLeastOneMinuteAndSaves() {
        val detail = openProject("张三合同纠纷案")
        detail.findViewById<ViewPager>(R.id.mViewPager).currentItem = 6
        StandIn.idle(1)
        val rv = detail.supportFragmentManager.fragments.filterIsInstance<ProjectTimeFragment>().single().requireView().findViewById<RecyclerView>(R.id.rvTimeList)
        (0 until rv.childCount).map { rv.getChildAt(it) }.first { "办案" in it.texts() }.performClick()
        val time = Robolectric.buildActivity(TimeDetailActivity::class.java, shadowOf(detail).nextStartedActivityForResult.intent).setup().get()
        StandIn.idle(1)
        time.findViewById<View>(R.id.btnEditTime).performClick()
        // The edit screen is built from the intent the details screen recorded, in the same way as
        // the details screen itself above.
        val edit = Robolectric.buildActivity(EditTimeActivity::class.java, shadowOf(time).nextStartedActivityForResult.intent).setup().get()
        StandIn.idle(1)
        // 1 h 30 min: minutes to 00, then hours to 00 -> raised to one minute.
        listOf(R.id.tvMinute, R.id.tvHour).forEach { id ->
            edit.findViewById<EditText>(id).apply { setText("00"); onFocusChangeListener.onFocusChange(this, false) } // the field loses focus
        }
        // Clearing both fields would leave zero minutes, so the screen warns and raises the minute
        // field back to 01.
        assertEquals("工作时长需大于1分钟", toast())
        assertEquals("01", edit.findViewById<EditText>(R.id.tvMinute).text.toString())
        edit.findViewById<EditText>(R.id.etWorkContent).setText("阅卷笔录")
        edit.findViewById<View>(R.id.btnSubmit).performClick()
        StandIn.idle(1)
        val stored = StandIn.server.collections.getValue("timings").first { it["id"] == "8001" }
        assertEquals("60 阅卷笔录 2024-03-04 09:01:00", "${"${stored["work_hour"]}".toDouble().toLong()} ${stored["description"]} ${stored["end_time"]}")
        // A successful submit closes the edit screen.
        assertTrue(edit.isFinishing)
    }
}
