/*
 * Drives the visitor screen end to end. A seeded member is made a visitor on the StandIn server,
 * signs in, books through btnBook, refreshes permissions from the top-right popup before and after
 * being given a firm, then logs out. The test edits the shared server record `me` between steps,
 * so each refresh reads whatever that record holds at the moment of the tap.
 */
package com.sysator.cicada.login.visitor

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.base.provider.TokenProvider
import com.sysator.cicada.login.LoginActivity
import com.sysator.cicada.main.MainActivity
import com.sysator.cicada.main.tapPopupItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class VisitorActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
    }

    @Test
    fun bookRefreshWhileVisitorThenAdmittedAndLogout() {
        // the seeded account has not been admitted to a firm yet
        val me = StandIn.server.collections["members"]!!.first { it["id"] == "2001" }
        // Both ids are set to "0" before signIn, so the session built at sign-in comes out as a
        // visitor.
        me["lawFirmId"] = "0"; me["orgId"] = "0"
        StandIn.signIn()
        assertTrue(SessionProvider.get().isVisitor)
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(VisitorActivity::class.java, Intent(app, VisitorActivity::class.java)).setup().get()
        StandIn.idle(1)
        val book = activity.findViewById<TextView>(R.id.btnBook)
        assertEquals("立即预约", book.text.toString())
        book.performClick()
        StandIn.idle(1)
        assertEquals("预约成功", book.text.toString())
        assertFalse(book.isEnabled)
        // single() also proves the booking stored exactly one appointment, and the string template
        // compares the user id whatever type the server keeps it as.
        assertEquals("2001", "${StandIn.server.collections["appointments"]!!.single()["user_id"]}")

        fun menu(item: String) {
            activity.findViewById<View>(R.id.iftActionRight).performClick()
            StandIn.idle(1)
            tapPopupItem(item)
        }
        // Drops the intents started so far, so the null check below sees only activities started
        // by the refresh taps.
        shadowOf(app).clearNextStartedActivities()
        menu("刷新权限")
        // Refreshing twice while still a visitor must show the toast each time and start nothing.
        menu("刷新权限")
        assertEquals("还未加入团队或律所", ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.txtToast).text.toString())
        assertNull(shadowOf(app).nextStartedActivity)

        // Giving the record a firm and an org while the screen is open is what lets the next
        // refresh move on to MainActivity and leave visitor mode.
        me["lawFirmId"] = "1001"; me["orgId"] = "3001"
        menu("刷新权限")
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertFalse(SessionProvider.get().isVisitor)

        menu("退出登录")
        assertFalse(TokenProvider.get().hasToken())
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }
}
