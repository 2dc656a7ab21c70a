/*
 * Checks the home screen's counters and next-event reminder against server data, and where their
 * taps lead. The test opens the main screen after sign-in and reads seven counters. It then edits
 * the server's projects, customers and calendar events, pulls the home's own refresh layout and
 * reads the counters again. Taps are checked through the activities Robolectric records; the
 * ongoing counter goes through the application and reopens MainActivity with tab and status
 * extras.
 */
package com.sysator.cicada.home

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.calender.CalendarActivity
import com.sysator.cicada.main.MainActivity
import com.sysator.cicada.main.openMainAfterSignIn
import com.sysator.cicada.notification.NotificationListAct
import com.sysator.cicada.tools.customer.lists.develop.DevelopCustomersActivity
import com.sysator.cicada.view.refresh.RefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeFragmentTest {

    @Before
    fun setUp() {
        StandIn.start()
    }

    @Test
    fun countersAndNextEventFromServerOpenTheirScreens() {
        val activity = openMainAfterSignIn()
        fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
        fun counters() = listOf(R.id.mTvReserveCount1, R.id.mTvIngCount1, R.id.mTvFollowCount1, R.id.mTvReserveCount2,
            R.id.mTvIngCount2, R.id.mTvFollowCount2, R.id.mTvNewCount3).map(::text)
        // Seeded: one project each in preparation, ongoing and followed; one customer each in development, signed and in the pool.
        assertEquals(listOf("1", "1", "1", "1", "1", "1", ""), counters())
        // The last counter is the new-today mark, which stays empty while nothing is new, and with
        // no upcoming event seeded the reminder is hidden.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.mClRemind).visibility)

        // One project more (ongoing, followed), one less (the one in preparation); another member's project is not counted;
        // a customer put into the pool today; a past event and the next one.
        val data = StandIn.server.collections
        data.getValue("projects").apply {
            // 5002 is the seeded project in preparation, so removing it takes that counter to 0.
            removeIf { it["id"] == "5002" }
            add(mutableMapOf("id" to "5010", "projectStatus" to 3, "follow" to 1, "primaryLawyers" to listOf("2001")))
            // This project belongs to member 2002, not the signed-in 2001, so no counter moves for
            // it.
            add(mutableMapOf("id" to "5011", "projectStatus" to 1, "primaryLawyers" to listOf("2002")))
        }
        val today = SimpleDateFormat("yyyy-MM-dd").format(Date())
        // Dated today, so it counts as a new pool customer.
        data.getValue("crm_customers").add(mutableMapOf("id" to "7010", "name" to "某公司", "type" to 1, "update_common_customer_time" to "${today}T08:00:00"))
        data.getValue("calendar_events").addAll(listOf(
            mutableMapOf("id" to "8001", "title" to "会见客户", "start_time" to "2020-01-02 09:00", "user_id" to "2001"),
            mutableMapOf("id" to "8002", "title" to "开庭：王某合同纠纷案", "start_time" to "2099-05-07 10:00:00", "user_id" to "2001")))
        // The home's own pull-to-refresh (the pager's lists hold refresh layouts under the same id).
        val home = activity.supportFragmentManager.findFragmentByTag("0")!!.requireView() as ViewGroup
        (0 until home.childCount).map(home::getChildAt).filterIsInstance<RefreshLayout>().single().autoRefresh()
        // Lets the refresh's requests complete before the counters are read.
        StandIn.idle(1)
        // Worked through: preparation goes from 1 to 0; ongoing and followed each go from 1 to 2
        // through 5010; the customer counters stay at 1 and 1; the pool goes to 2; and +1 marks
        // today's new customer.
        assertEquals(listOf("0", "2", "2", "1", "1", "2", "+1"), counters())
        assertEquals("开庭：王某合同纠纷案", text(R.id.mTvRemindContent))
        // The 2020 event is past and skipped, and the 2099 one is shown with its seconds dropped.
        assertEquals("2099-05-07 10:00", text(R.id.mTvRemindTime))

        val shadow = shadowOf(activity)
        // Clears the starts recorded during setup, so each tap reads its own activity.
        shadow.clearNextStartedActivities()
        fun tap(id: Int): String {
            activity.findViewById<View>(id).performClick()
            StandIn.idle()
            return shadow.nextStartedActivity.component!!.className
        }
        assertEquals(DevelopCustomersActivity::class.java.name, tap(R.id.mTvReserveCount2))
        assertEquals(CalendarActivity::class.java.name, tap(R.id.mClRemind))
        assertEquals(NotificationListAct::class.java.name, tap(R.id.iftActionSecond))
        activity.findViewById<View>(R.id.mTvIngCount1).performClick()
        // This tap starts its activity through the application, so the application's shadow is
        // read.
        shadowOf(activity.application).nextStartedActivity.let {
            assertEquals(MainActivity::class.java.name, it.component!!.className)
            assertEquals(3, it.getIntExtra("tab", 0))
            // Tab 3 with status 3, the status value given to the ongoing project 5010.
            assertEquals(3, it.getIntExtra("status", 0))
        }
    }
}
