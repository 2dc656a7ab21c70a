/*
 * Drives the work-log screen against the StandIn server. In the first test, an empty day offers a
 * write button, and its editor rejects blank content before storing the log in the journals
 * collection. In the second, a clock fixed to a Wednesday makes the next day unwritable, while a
 * colleague's seeded log is opened read-only and commented on. Each test builds LogActivity from
 * LogActivity.open, calls StandIn.idle after every step that reaches the server, and reads the
 * list through shown, which forces a 480 by 1600 layout. tearDown undoes the clock override after
 * every test.
 */
package com.sysator.cicada.tools.log

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.tools.log.comment.CommentActivity
import com.sysator.cicada.tools.log.edit.EditLogActivity
import com.sysator.cicada.tools.log.member.OtherLogMemberActivity
import com.sysator.cicada.tools.finance.texts
import android.view.MotionEvent
import org.junit.Assert.assertFalse
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.joda.time.DateTimeUtils
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LogActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
        StandIn.signIn()
    }

    /** Lays the log list out (it has no size in the generated layout) and returns its visible texts. */
    private fun shown(log: LogActivity) = log.findViewById<View>(R.id.recyclerView).let {
        // Exact specs give the list a fixed 480 by 1600 box, so rows are bound before texts()
        // collects them.
        it.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        it.layout(0, 0, 480, 1600)
        it.texts()
    }

    @After
    fun tearDown() = DateTimeUtils.setCurrentMillisSystem()

    @Test
    fun emptyDayOffersAWriteButtonAndTheWrittenLogIsStoredAndShown() {
        // The Tools tab's "日志" tile opens this intent.
        val log = Robolectric.buildActivity(LogActivity::class.java,
            LogActivity.open(RuntimeEnvironment.getApplication(), "我的日志", "", true)).setup().get()
        StandIn.idle()
        assertTrue(shown(log).contains("今天还没有日志哟~~"))
        log.findViewById<View>(R.id.globalActionButton).performClick()

        val request = shadowOf(log).nextStartedActivityForResult
        val edit = Robolectric.buildActivity(EditLogActivity::class.java, request.intent).setup().get()
        // The merge switch is turned off before saving; the check below expects exactly one
        // journals entry.
        edit.findViewById<CompoundButton>(R.id.switchMergeLog).isChecked = false
        edit.findViewById<View>(R.id.iftActionRight).performClick()
        // This first tap on the ✓ comes with empty content, so the editor only shows the 请填写日志
        // toast and stays open.
        StandIn.idle(1)
        assertEquals("请填写日志", ShadowToast.getLatestToast().view.findViewById<TextView>(R.id.txtToast).text.toString())
        edit.findViewById<EditText>(R.id.editContent).setText("整理案卷，会见当事人")
        Thread.sleep(600) // the ✓ takes one click per 500 ms of wall-clock time
        edit.findViewById<View>(R.id.iftActionRight).performClick()
        StandIn.idle()
        assertTrue(edit.isFinishing)
        // single() also fails if the blank tap had stored an entry. The stored date must be
        // today's date formatted yyyy-MM-dd.
        val stored = StandIn.server.collections.getValue("journals").single()
        assertEquals(listOf("整理案卷，会见当事人", DateTime.now().toString("yyyy-MM-dd")), listOf(stored["content"], stored["date"]))

        // The editor's result is handed back by hand through receiveResult; only after that is the
        // log list read again.
        shadowOf(log).receiveResult(request.intent, Activity.RESULT_OK, null)
        StandIn.idle()
        assertTrue(shown(log).contains("整理案卷，会见当事人"))
    }

    @Test
    fun aColleaguesLogIsReadAndCommentedAndAFutureDayIsNotYetWritable() {
        // a Wednesday, so that the week row (Monday to Sunday) holds a future day whatever day the test runs
        DateTimeUtils.setCurrentMillisFixed(DateTime.now().withDayOfWeek(3).millis)
        val today = DateTime.now().toString("yyyy-MM-dd")
        // User 2002 gets a log dated today. It is read later on that colleague's own log screen.
        StandIn.server.collections.getOrPut("journals") { mutableListOf() } +=
            mutableMapOf("id" to "8801", "user_id" to "2002", "date" to today, "content" to "起草合同")
        val mine = Robolectric.buildActivity(LogActivity::class.java,
            LogActivity.open(RuntimeEnvironment.getApplication(), "我的日志", "", true)).setup().get()
        StandIn.idle()
        // A tap on tomorrow in the week row.
        val calendar = mine.findViewById<View>(R.id.calendarView)
        calendar.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        calendar.layout(0, 0, 700, calendar.measuredHeight)
        // Worked example: the 700 px calendar gives each of seven weekday cells 100 px. dayOfWeek
        // is 3, so x = 350, the middle of the fourth cell, Thursday, which is tomorrow.
        val x = DateTime.now().dayOfWeek * 100f + 50f
        // A down event followed by an up event at the same point makes a tap.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { calendar.dispatchTouchEvent(MotionEvent.obtain(0, 10, it, x, 10f, 0)) }
        StandIn.idle()
        assertTrue(shown(mine).contains("未到日志填写时间~~"))
        // A future day offers no write button.
        assertEquals(View.GONE, mine.findViewById<View>(R.id.globalActionButton).visibility)

        mine.findViewById<View>(R.id.iftActionRight).performClick()
        // The title's right action opens the member picker. Its rows are laid out so the one
        // showing 李律师 can be found and tapped.
        val members = Robolectric.buildActivity(OtherLogMemberActivity::class.java, shadowOf(mine).nextStartedActivity).setup().get()
        StandIn.idle()
        val list = members.findViewById<ViewGroup>(R.id.recyclerView)
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 1600)
        (0 until list.childCount).map { list.getChildAt(it) }.first { it.texts().contains("李律师") }.performClick()
        // The picker starts another LogActivity for the chosen colleague, titled with that
        // colleague's name.
        val other = Robolectric.buildActivity(LogActivity::class.java, shadowOf(members).nextStartedActivity).setup().get()
        StandIn.idle()
        assertEquals("李律师的日志", other.findViewById<TextView>(R.id.iftTitle).text.toString())
        assertTrue(shown(other).contains("起草合同"))
        // A colleague's log is read-only: its content row is disabled.
        assertFalse(other.findViewById<View>(R.id.layoutContent).isEnabled)

        other.findViewById<View>(R.id.layoutComment).performClick()
        val request = shadowOf(other).nextStartedActivityForResult
        val comment = Robolectric.buildActivity(CommentActivity::class.java, request.intent).setup().get()
        // The first commit, with no text, only raises the 请输入评论 toast.
        comment.findViewById<View>(R.id.btnCommit).performClick()
        assertEquals("请输入评论", ShadowToast.getLatestToast().view.findViewById<TextView>(R.id.txtToast).text.toString())
        comment.findViewById<EditText>(R.id.editContent).setText("写得很好")
        // Waits past the 500 ms single-click window so the second commit tap is not dropped.
        Thread.sleep(600)
        comment.findViewById<View>(R.id.btnCommit).performClick()
        StandIn.idle()
        assertTrue(comment.isFinishing)
        shadowOf(other).receiveResult(request.intent, Activity.RESULT_OK, null)
        StandIn.idle()
        assertTrue(shown(other).contains("写得很好"))
        // Because of the colleague's seeded log for today, the empty-day message must not appear.
        assertFalse(shown(other).contains("今天还没有日志哟~~"))
    }
}
