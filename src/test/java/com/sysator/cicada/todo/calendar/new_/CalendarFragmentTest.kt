package com.sysator.cicada.todo.calendar.new_

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.example.calendar.Calendar
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.calender.CalendarActivity
import com.sysator.cicada.main.MainActivity
import com.sysator.cicada.todo.calendar.week.WeekCalendarActivity
import org.joda.time.DateTime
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
class CalendarFragmentTest {

    @Before
    fun setUp() {
        StandIn.start()
        StandIn.signIn()
        StandIn.bindImService()
    }

    private fun texts(v: View): List<String> = when (v) {
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        is TextView -> listOf(v.text.toString())
        else -> emptyList()
    }

    private fun <T : Activity> open(intent: Intent): T = Robolectric.buildActivity(
        Class.forName(intent.component!!.className) as Class<T>, intent).setup().get().also { StandIn.idle() }

    private val toast get() = ShadowToast.getLatestToast().view.findViewById<TextView>(R.id.txtToast).text.toString()

    @Test
    fun todayShowsTheDaysEventsAndANewEventIsCheckedThenStored() {
        val events = StandIn.server.collections.getValue("calendar_events")
        val today = DateTime.now().toString("yyyy-MM-dd")
        events += mutableMapOf("id" to "7001", "title" to "开庭", "start_time" to "$today 09:00", "end_time" to "$today 10:00",
            "calendar_color" to 1, "task_id" to "0", "event_type" to 1, "user_name" to "张律师")

        val main = open<MainActivity>(Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java))
        main.findViewById<View>(R.id.tabCalendar).performClick()
        StandIn.idle()
        assertTrue(StandIn.server.requests.contains("POST /calendars/month"))
        main.findViewById<View>(R.id.iftActionThird).performClick()
        val week = open<WeekCalendarActivity>(shadowOf(main).nextStartedActivity)
        StandIn.idle(1)
        // The pager has no height in the generated layout, so today's page list is laid out here.
        val page = week.supportFragmentManager.fragments.first {
            (it.requireArguments().getSerializable("calendar") as Calendar).formatCalendarString() == today }
        val list = page.requireView().findViewById<View>(R.id.recyclerView)
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        assertTrue(texts(list).contains("开庭"))

        // The "+" sheet's "添加日程" opens this intent; without a calendar book the screen closes.
        val books = StandIn.server.collections.getValue("calendar_books")
        val saved = books.toList()
        books.clear()
        val refused = open<CalendarActivity>(CalendarActivity.openNewTask(week, DateTime.now()))
        StandIn.idle(2)
        assertTrue(refused.isFinishing)
        assertEquals("还未创建日历本，无法新建日程", toast)
        books += saved

        val create = open<CalendarActivity>(CalendarActivity.openNewTask(week, DateTime.now()))
        create.findViewById<View>(R.id.iftActionRight).performClick()
        StandIn.idle(1)
        assertEquals("日程内容不可为空", toast)
        create.findViewById<EditText>(R.id.editEventContent).setText("会见客户")
        create.findViewById<EditText>(R.id.editAddress).setText("会议室")
        Thread.sleep(600) // the ✓ takes one click per 500 ms of wall-clock time
        create.findViewById<View>(R.id.iftActionRight).performClick()
        StandIn.idle(1)
        assertTrue(create.isFinishing)
        val stored = events.last()
        assertEquals(listOf("会见客户", "会议室", "5001", "我的日历"), listOf(stored["title"], stored["address"], stored["calendar_id"], stored["calendar_name"]))
    }
}
