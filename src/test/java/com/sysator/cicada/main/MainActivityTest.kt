/*
 * Opens the main screen after sign-in with one extra unread message on the StandIn server. It then
 * checks the five tab fragments, switching tabs, the unread dot, and hiding the project tab once
 * the CASE permission is revoked.
 */
package com.sysator.cicada.main

import android.content.Intent
import android.view.View
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.base.provider.PermissionProvider
import com.sysator.cicada.case_.CaseSourceFrag
import com.sysator.cicada.cooperate.activity.projecttab.ProjectTabFragment
import com.sysator.cicada.home.HomeFragment
import com.sysator.cicada.todo.calendar.new_.CalendarFragment
import com.sysator.cicada.tools.ToolsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
    }

    @Test
    fun fiveTabsProjectsNeedCaseAndUnreadDot() {
        // a new notification arrives for the user
        StandIn.server.collections["messages"]!! += mutableMapOf<String, Any?>("ID" to "m9", "Type" to 3L, "Title" to "系统通知", "ReadStatus" to 0L)
        // The unread message, with ReadStatus 0L, is added before the screen opens, so the red dot
        // checked below comes from the first load.
        val activity = openMainAfterSignIn()

        // Tab fragments are tagged "0" to "4" by position, and !! fails the test if any tab was
        // never added.
        val tabs = (0..4).map { activity.supportFragmentManager.findFragmentByTag("$it")!! }
        assertEquals(listOf(HomeFragment::class, CalendarFragment::class, ProjectTabFragment::class, CaseSourceFrag::class, ToolsFragment::class),
            tabs.map { it::class })
        assertTrue(tabs[0].isVisible)
        activity.findViewById<View>(R.id.tabCalendar).performClick()
        StandIn.idle(1)
        assertTrue(tabs[1].isVisible)
        assertFalse(tabs[0].isVisible)

        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.mainRedPoint).visibility)

        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tabProject).visibility)
        // The permission is changed first and the broadcast sent after, so the activity reads the
        // new value when it reacts and hides tabProject.
        PermissionProvider.get().update("CASE", false)
        RuntimeEnvironment.getApplication().sendBroadcast(Intent("permission_changed"))
        StandIn.idle(1)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tabProject).visibility)
    }
}
