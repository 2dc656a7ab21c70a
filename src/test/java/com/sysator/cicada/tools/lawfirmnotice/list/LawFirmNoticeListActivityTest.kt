/*
 * Checks that the law-firm notice list, opened for a signed-in user, requests the valid
 * announcements from the StandIn server and shows two rows. The first row must carry the expected
 * title in text1 and body text in text2.
 */
package com.sysator.cicada.tools.lawfirmnotice.list

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LawFirmNoticeListActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
    }

    @Test
    fun listsTheFirmsValidAnnouncementsWithTheirText() {
        StandIn.signIn()
        val activity = Robolectric.buildActivity(LawFirmNoticeListActivity::class.java,
            LawFirmNoticeListActivity.newInstance(RuntimeEnvironment.getApplication())).setup().get()
        StandIn.idle()
        assertTrue(StandIn.server.requests.contains("GET /announcement/show_valid"))
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // The list is measured and laid out by hand so that getChildAt(0) returns a bound row. The
        // assertions below then read that row's two standard text views.
        list.measure(0, 0); list.layout(0, 0, 1080, 2000)
        assertEquals(2, list.adapter!!.itemCount)
        val first = list.getChildAt(0)
        assertEquals("关于春节放假安排的通知", first.findViewById<TextView>(android.R.id.text1).text.toString())
        assertTrue(first.findViewById<TextView>(android.R.id.text2).text.contains("2月9日至2月17日放假调休"))
    }
}
