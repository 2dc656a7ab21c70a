/*
 * Robolectric tests that drive the calendar tab of MainActivity and the screens it starts: the
 * week view's day list, the new-event form, the filter popup for own and shared calendar books,
 * and an event's detail screen. Each test changes the "calendar_events" and "calendar_books"
 * collections of StandIn.server, then checks the stored maps or the logged requests. Started
 * activities are captured from shadows and built with open. Results are handed back with
 * receiveResult. Thread.sleep(600) comes before a repeated tap so it falls outside the 500 ms
 * click window noted below.
 */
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
import com.sysator.cicada.calender.book.CalendarBookActivity
import com.sysator.cicada.calender.remind.RemindActivity
import com.sysator.cicada.main.MainActivity
import com.sysator.cicada.main.tapPopupItem
import com.sysator.cicada.todo.calendar.filter.self.SelfCalendarActivity
import com.sysator.cicada.todo.calendar.filter.share.ShareCalendarActivity
import com.sysator.cicada.todo.calendar.week.WeekCalendarActivity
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

    /**
     * Builds whichever activity class the intent's component names, so intents captured from
     * nextStartedActivity can be run directly. The unchecked cast means T must match that class,
     * and idle() lets the screen's first loads land.
     */
    private fun <T : Activity> open(intent: Intent): T = Robolectric.buildActivity(
        Class.forName(intent.component!!.className) as Class<T>, intent).setup().get().also { StandIn.idle() }

    /**
     * Reads the latest toast's custom txtToast view. It throws if no toast has been shown yet.
     */
    private val toast get() = ShadowToast.getLatestToast().view.findViewById<TextView>(R.id.txtToast).text.toString()

    @Test
    fun todayShowsTheDaysEventsAndANewEventIsCheckedThenStored() {
        val events = StandIn.server.collections.getValue("calendar_events")
        val today = DateTime.now().toString("yyyy-MM-dd")
        // The seeded event starts at 09:00 today, so it belongs on today's page of the week view.
        events += mutableMapOf("id" to "7001", "title" to "开庭", "start_time" to "$today 09:00", "end_time" to "$today 10:00",
            "calendar_color" to 1, "task_id" to "0", "event_type" to 1, "user_name" to "张律师")

        val main = open<MainActivity>(Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java))
        main.findViewById<View>(R.id.tabCalendar).performClick()
        StandIn.idle()
        // The logged POST shows that opening the tab requested the month's data.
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
        assertTrue(list.texts().contains("开庭"))

        // The "+" sheet's "添加日程" opens this intent; without a calendar book the screen closes.
        val books = StandIn.server.collections.getValue("calendar_books")
        val saved = books.toList()
        books.clear()
        // Opened with no calendar book at all, the form finishes itself and shows the toast
        // asserted next.
        val refused = open<CalendarActivity>(CalendarActivity.openNewTask(week, DateTime.now()))
        StandIn.idle(2)
        assertTrue(refused.isFinishing)
        assertEquals("还未创建日历本，无法新建日程", toast)
        books += saved

        val create = open<CalendarActivity>(CalendarActivity.openNewTask(week, DateTime.now()))
        // The first ✓ tap comes with empty content, so only the validation toast results.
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

    /**
     * Lays out the latest PopupWindow so the filter list binds its rows. Each call returns a fresh
     * snapshot, so after the popup reopens callers ask again rather than keep old rows.
     */
    private fun popupRows(): List<View> {
        val root = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 480, 1600)
        val list = root.findViewById<ViewGroup>(R.id.recyclerViewFilter)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    @Test
    fun myCalendarIsCreatedCheckedEditedAndDeletedFromTheFilterWindow() {
        val main = open<MainActivity>(Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java))
        main.findViewById<View>(R.id.tabCalendar).performClick()
        StandIn.idle()
        main.findViewById<View>(R.id.iftActionSecond).performClick()
        StandIn.idle()
        assertTrue(popupRows().any { it.texts().contains("我的日历") })
        // The header of the row labelled with R.string.calendar_self starts the screen that
        // creates a new own calendar.
        popupRows().first { it.texts().contains(main.getString(R.string.calendar_self)) }.findViewById<View>(R.id.iftHeader).performClick()
        val create = open<SelfCalendarActivity>(shadowOf(main).nextStartedActivity)
        val ok = create.findViewById<View>(R.id.btnConfig)
        // No name yet, so the first tap only gives the name toast; the next tap, after a name,
        // gives the colour toast.
        ok.performClick()
        assertEquals("请输入日历名称", toast)
        create.findViewById<EditText>(R.id.editCalendarNameValue).setText("开庭日历")
        Thread.sleep(600)
        ok.performClick()
        assertEquals("请选择日历颜色", toast)
        val colors = create.findViewById<ViewGroup>(R.id.rvCalendarColor)
        colors.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        colors.layout(0, 0, 480, 100)
        Thread.sleep(600)
        colors.getChildAt(0).findViewById<View>(R.id.iftColor).performClick()
        Thread.sleep(600)
        ok.performClick()
        StandIn.idle()
        assertTrue(create.isFinishing)
        val books = StandIn.server.collections.getValue("calendar_books")
        assertEquals(listOf("开庭日历", 0L), books.last().let { listOf(it["calendar_name"], it["calendar_color"]) })

        // The window reloads its books; the new one is unticked and ensured as the shown set.
        main.findViewById<View>(R.id.iftActionSecond).performClick()
        StandIn.idle()
        // Tapping the default book's row changes its tick, and txtEnsure then sends the chosen set
        // as the PUT checked below.
        popupRows().first { it.texts().contains("我的日历") }.performClick()
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.txtEnsure).performClick()
        StandIn.idle()
        assertTrue(StandIn.server.requests.contains("PUT /calendars/calendar_user/config"))

        main.findViewById<View>(R.id.iftActionSecond).performClick()
        StandIn.idle()
        // The edit icon of the new book's row opens the same SelfCalendarActivity, this time for
        // that book.
        popupRows().first { it.texts().contains("开庭日历") }.findViewById<View>(R.id.iftEdit).performClick()
        val edit = open<SelfCalendarActivity>(shadowOf(main).nextStartedActivity)
        edit.findViewById<EditText>(R.id.editCalendarNameValue).setText("诉讼日历")
        edit.findViewById<View>(R.id.btnConfig).performClick()
        StandIn.idle()
        // The rename updates the existing map in place, so the book is still last in the list.
        assertEquals("诉讼日历", books.last()["calendar_name"])
        val delete = open<SelfCalendarActivity>(edit.intent) // the same edit entry, this time to delete
        delete.findViewById<View>(R.id.btnDelete).performClick()
        StandIn.idle()
        // After the delete only the default book is left, so the book added earlier in the test is
        // gone from the server.
        assertEquals(listOf("我的日历"), books.map { it["calendar_name"] })
    }

    @Test
    fun aSharedCalendarIsRecolouredFromTheFilterWindow() {
        val books = StandIn.server.collections.getValue("calendar_books")
        // A shared book differs from an own one by its share_user_id; its row's edit icon opens
        // ShareCalendarActivity rather than SelfCalendarActivity.
        books += linkedMapOf<String, Any?>("id" to "5101", "calendar_id" to "5101", "calendar_name" to "王律师的日历", "calendar_color" to 1L, "share_user_id" to "u2", "checked" to true)
        val main = open<MainActivity>(Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java))
        main.findViewById<View>(R.id.tabCalendar).performClick()
        StandIn.idle()
        main.findViewById<View>(R.id.iftActionSecond).performClick()
        StandIn.idle()
        popupRows().first { it.texts().contains("王律师的日历") }.findViewById<View>(R.id.iftEdit).performClick()
        val share = open<ShareCalendarActivity>(shadowOf(main).nextStartedActivity)
        val colors = share.findViewById<ViewGroup>(R.id.rvCalendarColor)
        colors.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        colors.layout(0, 0, 480, 100)
        // Tapping the first swatch here is expected to store 9L, while the same position stored 0L
        // for an own book in the test above.
        colors.getChildAt(0).findViewById<View>(R.id.iftColor).performClick()
        share.findViewById<View>(R.id.btnConfig).performClick()
        StandIn.idle()
        assertTrue(share.isFinishing)
        assertEquals(listOf("王律师的日历", 9L), books.last().let { listOf(it["calendar_name"], it["calendar_color"]) })
    }

    @Test
    fun anEventOpenedFromTheDayListIsCompletedRenamedRemindedMovedAndDeleted() {
        val events = StandIn.server.collections.getValue("calendar_events")
        val today = DateTime.now().toString("yyyy-MM-dd")
        // The event is tied to the default book 5001 and starts out not completed, so the checkbox
        // toggle can be seen as a change from 0 to 1.
        events += mutableMapOf("id" to "7002", "title" to "调解", "start_time" to "$today 14:00", "end_time" to "$today 15:00", "calendar_id" to "5001",
            "calendar_name" to "我的日历", "calendar_color" to 1, "task_id" to "0", "event_type" to 1, "user_id" to "2001", "user_name" to "张律师", "complete_status" to 0)
        val main = open<MainActivity>(Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java))
        main.findViewById<View>(R.id.tabCalendar).performClick()
        StandIn.idle()
        main.findViewById<View>(R.id.iftActionThird).performClick()
        val week = open<WeekCalendarActivity>(shadowOf(main).nextStartedActivity)
        StandIn.idle(1)
        val page = week.supportFragmentManager.fragments.first {
            (it.requireArguments().getSerializable("calendar") as Calendar).formatCalendarString() == today }
        val list = page.requireView().findViewById<ViewGroup>(R.id.recyclerView)
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        (0 until list.childCount).map { list.getChildAt(it) }.first { it.texts().contains("调解") }.performClick()
        // The week screen starts the detail for a result, so the intent comes from
        // nextStartedActivityForResult.
        val detail = open<CalendarActivity>(shadowOf(week).nextStartedActivityForResult.intent)
        StandIn.idle(1)
        val title = detail.findViewById<EditText>(R.id.editEventContent)
        assertEquals("调解", title.text.toString())

        // Toggling the checkbox writes complete_status to the server right away, without any save
        // step.
        detail.findViewById<View>(R.id.iftCheckBox).performClick()
        StandIn.idle()
        assertEquals(1, events.last()["complete_status"])
        Thread.sleep(600)
        title.requestFocus()
        title.setText("庭前调解")
        // The new title is stored only once focus leaves the title field, which moving focus to
        // the address field does here.
        detail.findViewById<View>(R.id.editAddress).requestFocus()
        StandIn.idle()
        assertEquals("庭前调解", events.last()["title"])

        Thread.sleep(600)
        detail.findViewById<View>(R.id.layoutRemind).performClick()
        val remind = open<RemindActivity>(shadowOf(detail).peekNextStartedActivityForResult().intent)
        pick(remind, "提前1小时")
        // RemindActivity writes "b1hour" to the server itself before it finishes; the result
        // handed back afterwards only updates the detail screen.
        assertEquals("b1hour", events.last()["remind"])
        val remindRequest = shadowOf(detail).nextStartedActivityForResult
        shadowOf(detail).receiveResult(remindRequest.intent, Activity.RESULT_OK, shadowOf(remind).resultIntent)
        StandIn.idle()

        // The second book is added before the picker opens, so the picker's list loads it.
        StandIn.server.collections.getValue("calendar_books") += mutableMapOf("id" to "5002", "calendar_id" to "5002", "calendar_name" to "团队日历", "calendar_color" to 2)
        Thread.sleep(600)
        detail.findViewById<View>(R.id.layoutCalendarBooks).performClick()
        val bookRequest = shadowOf(detail).nextStartedActivityForResult
        val book = open<CalendarBookActivity>(bookRequest.intent)
        pick(book, "团队日历")
        assertEquals(listOf("5002", "团队日历"), listOf(events.last()["calendar_id"], events.last()["calendar_name"]))
        // Handing the picker's result back is what makes the detail screen show the new book's
        // name.
        shadowOf(detail).receiveResult(bookRequest.intent, Activity.RESULT_OK, shadowOf(book).resultIntent)
        StandIn.idle()
        assertEquals("团队日历", detail.findViewById<TextView>(R.id.txtCalendarBookValue).text.toString())

        Thread.sleep(600)
        detail.findViewById<View>(R.id.iftActionRight).performClick()
        StandIn.idle(1)
        // The popup item deletes the event at once, and the detail screen finishes.
        tapPopupItem("删除事件")
        StandIn.idle()
        assertTrue(detail.isFinishing)
        assertTrue(events.none { it["id"] == "7002" })
    }

    /**
     * Lays out a picker screen's list, taps the row containing the label, and asserts that the
     * choice closes the screen. It serves both RemindActivity and CalendarBookActivity.
     */
    private fun pick(screen: Activity, label: String) {
        val list = screen.findViewById<ViewGroup>(R.id.recyclerView)
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 1600)
        (0 until list.childCount).map { list.getChildAt(it) }.first { it.texts().contains(label) }.performClick()
        StandIn.idle()
        assertTrue(screen.isFinishing)
    }
}
