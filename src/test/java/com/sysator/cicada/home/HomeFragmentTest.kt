package com.sysator.cicada.home

import android.view.View
import android.widget.TextView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.calender.CalendarActivity
import com.sysator.cicada.main.MainActivity
import com.sysator.cicada.main.openMainAfterSignIn
import com.sysator.cicada.notification.NotificationListAct
import com.sysator.cicada.tools.customer.lists.develop.DevelopCustomersActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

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
        assertEquals(listOf("3", "5", "1", "4", "6", "7", "+2"),
            listOf(R.id.mTvReserveCount1, R.id.mTvIngCount1, R.id.mTvFollowCount1, R.id.mTvReserveCount2,
                R.id.mTvIngCount2, R.id.mTvFollowCount2, R.id.mTvNewCount3).map(::text))
        assertEquals("开庭：王某合同纠纷案", text(R.id.mTvRemindContent))

        val shadow = shadowOf(activity)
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
        shadowOf(activity.application).nextStartedActivity.let {
            assertEquals(MainActivity::class.java.name, it.component!!.className)
            assertEquals(3, it.getIntExtra("tab", 0))
            assertEquals(3, it.getIntExtra("status", 0))
        }
    }
}
