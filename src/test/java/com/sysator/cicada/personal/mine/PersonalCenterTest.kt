/*
 * Opens the main screen and shows the personal menu, checking that its name and firm follow a
 * fresh profile request. It then logs out through the exit popup and checks that the token, the
 * session name and the screen are all cleared.
 */
package com.sysator.cicada.personal.mine

import android.view.View
import android.widget.TextView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.base.provider.TokenProvider
import com.sysator.cicada.login.LoginActivity
import com.sysator.cicada.main.openMainAfterSignIn
import com.sysator.cicada.main.tapPopupItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PersonalCenterTest {

    @Before
    fun setUp() {
        StandIn.start()
    }

    @Test
    fun showsProfileFromServerAndLogsOut() {
        // Counting requests before sign-in lets the check below look only at requests made
        // afterwards.
        val sent = StandIn.server.requests.size
        val activity = openMainAfterSignIn()
        activity.findViewById<View>(R.id.btnSettings).performClick()
        StandIn.idle(1)
        assertTrue("GET /user/own" in StandIn.server.requests.drop(sent))
        val menu = activity.findViewById<View>(R.id.fragment_container_menu) // the home's approval rows show a txtUsername too
        assertEquals("张律师", menu.findViewById<TextView>(R.id.txtUsername).text.toString())
        assertEquals("示例律师事务所", menu.findViewById<TextView>(R.id.txtOrganizationName).text.toString())

        // Clearing started intents makes sure the next one read is the login screen started by
        // logout.
        shadowOf(activity).clearNextStartedActivities()
        activity.findViewById<View>(R.id.layoutExit).performClick()
        StandIn.idle(1)
        tapPopupItem("退出登录")
        assertFalse(TokenProvider.get().hasToken())
        // Logout leaves the session's user name empty.
        assertEquals("", SessionProvider.get().userName)
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
