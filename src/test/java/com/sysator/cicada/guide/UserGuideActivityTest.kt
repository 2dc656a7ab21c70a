/*
 * Checks the guide's last-page button: it opens the login screen without a session and the main
 * screen once signed in. enterFromLastPage builds a fresh UserGuideActivity, checks that it has
 * three pages and pages through to the last one. It then clicks enter and returns the class of the
 * started activity.
 */
package com.sysator.cicada.guide

import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.login.LoginActivity
import com.sysator.cicada.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UserGuideActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
    }

    private fun enterFromLastPage(): String {
        val activity = Robolectric.buildActivity(UserGuideActivity::class.java).setup().get()
        val pager = activity.findViewById<ViewPager>(R.id.viewPager)
        assertEquals(3, pager.adapter!!.count)
        // Moves one page at a time up to index 2, the last page, where the enter button is
        // clicked.
        pager.currentItem = 1
        pager.currentItem = 2
        StandIn.idle()
        activity.findViewById<TextView>(R.id.btnEnter).performClick()
        return shadowOf(activity).nextStartedActivity.component!!.className
    }

    @Test
    fun guidePagesThroughToLoginOrMain() {
        assertEquals(LoginActivity::class.java.name, enterFromLastPage())
        // The helper builds a new activity on each call, so the sign-in is the only difference
        // between the two calls.
        StandIn.signIn()
        assertEquals(MainActivity::class.java.name, enterFromLastPage())
    }
}
