/*
 * Checks that events pushed by the IM server reach the app: a stage refresh is rebroadcast
 * locally, and a forced-offline event ends the session. serverSends waits until ImStandIn can
 * deliver to user 2001, then lets the socket thread and the main looper run. The test registers a
 * local receiver for refresh_stage and sends the two event types. It then follows the offline
 * dialog's confirm button to the cleared token and the started login screen.
 */
package com.sysator.cicada.im_websocket

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.sysator.cicada.CicadaApp
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.base.provider.TokenProvider
import com.sysator.cicada.login.LoginActivity
import com.sysator.cicada.main.openMainAfterSignIn
import com.sysator.cicada.standin.ImStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ImEventsTest {
    private val im = ImStandIn.instance

    @Before
    fun setUp() {
        StandIn.start()
    }

    /** The IM server sends an event to the signed-in user (once the app's connection has said who it is). */
    private fun serverSends(json: String) {
        val deadline = System.currentTimeMillis() + 5000
        // A return of 0 means nothing was delivered yet, so the send is retried every 50 ms for up
        // to 5 s.
        while (im.send("2001", json) == 0 && System.currentTimeMillis() < deadline) Thread.sleep(50)
        // Gives the app's socket thread time to receive the event before the main looper runs.
        Thread.sleep(300)
        StandIn.idle()
    }

    @Test
    fun refreshAndForcedOfflineArriveOverIm() {
        // The main screen is opened signed in, and the app's post-agreement setup is then run
        // directly before any event is sent.
        val main = openMainAfterSignIn()
        (RuntimeEnvironment.getApplication() as CicadaApp).initSDKAfterPrivacyAgreedImmediately()
        val refreshed = mutableListOf<String?>()
        LocalBroadcastManager.getInstance(main).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(c: Context, i: Intent) { refreshed += i.getStringExtra("projectId") }
        }, IntentFilter("refresh_stage"))

        serverSends("""{"ContentType":103,"MsgID":"m1","target_id":"p1","ClientType":"1"}""")
        // ContentType 103 is rebroadcast as refresh_stage, with target_id as the projectId extra.
        assertEquals(listOf("p1"), refreshed)

        // ContentType 221, aimed at the user's own id, opens the offline dialog.
        serverSends("""{"ContentType":221,"MsgID":"m2","target_id":"2001","ClientType":"1"}""")
        val dialog = main.supportFragmentManager.findFragmentByTag("OfflineDialog") as DialogFragment
        val d = dialog.dialog!!
        assertEquals("下线通知", d.findViewById<TextView>(R.id.txt_title).text.toString())
        d.findViewById<TextView>(R.id.txt_positive).performClick()
        StandIn.idle()
        assertFalse(TokenProvider.get().hasToken())
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // generateSequence drains the recorded starts until null, and any stops at the login
        // screen.
        assertTrue(generateSequence { app.nextStartedActivity }.any { it.component?.className == LoginActivity::class.java.name })
    }
}
