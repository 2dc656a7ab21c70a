/*
 * Runs the floating stopwatch end to end: start, pause, save and the resulting time entry.
 * MainActivity hosts TimerButtonFragment, whose clicks send intents to TimeService; pump delivers
 * them to a service built directly with Robolectric, then advances time. Pausing records the
 * timer's status on the server, saving opens EditTimeActivity for a result, and submitting stores
 * a timing and removes the timer. The final toast appears only after the test hands the result
 * back to MainActivity.
 */
package com.sysator.cicada.cooperate.activity.timer

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.cooperate.activity.projectdetail.time.EditTimeActivity
import com.sysator.cicada.main.MainActivity
import com.sysator.cicada.time.service.TimeService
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
class TimerButtonFragmentTest {

    @Before
    fun setUp() {
        StandIn.start()
        StandIn.signIn()
        StandIn.bindImService()
    }

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Built lazily once per test instance, so every pumped intent reaches the same created service
     * and its running state.
     */
    private val service by lazy { Robolectric.buildService(TimeService::class.java).create() }

    /** Hands the intents the app started to the running stopwatch service, as the system would. */
    private fun pump(seconds: Long = 0) {
        StandIn.idle()
        // Drains every queued service start in order; the elvis break ends the loop when none is
        // left.
        while (true) service.withIntent(shadowOf(app).nextStartedService ?: break).startCommand(0, 1)
        StandIn.idle(seconds)
    }

    @Test
    fun startStopAndSaveTheFloatingTimerStoresTheTimeEntry() {
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        pump()
        val timer = main.supportFragmentManager.findFragmentByTag("TimerButtonFragment") as TimerButtonFragment
        timer.requireView().performClick()
        // 125 seconds holds two whole minutes, which the button shows as 00:02, that is, hours
        // then minutes.
        pump(125)
        assertEquals("00:02", main.findViewById<TextView>(R.id.iftWorkTime).text.toString())

        Thread.sleep(600) // the button takes one click per 500 ms of wall-clock time
        timer.requireView().performClick()
        StandIn.idle()
        val dialog = timer.childFragmentManager.findFragmentByTag("TimerDialog") as TimerDialog
        dialog.requireView().findViewById<View>(R.id.iftPause).performClick()
        pump(1)
        // The pause reaches the server, where exactly one timer exists and carries status 1.
        assertEquals(1, StandIn.server.collections.getValue("timers").single()["status"])
        dialog.requireView().findViewById<View>(R.id.btnSave).performClick()
        StandIn.idle()

        // Saving starts the edit screen for a result, and the same request is answered at the end
        // of the test.
        val request = shadowOf(main).nextStartedActivityForResult
        val edit = Robolectric.buildActivity(EditTimeActivity::class.java, request.intent).setup().get()
        edit.findViewById<EditText>(R.id.etWorkContent).setText("起草合同")
        edit.findViewById<View>(R.id.btnSubmit).performClick()
        StandIn.idle(1)
        assertTrue(edit.isFinishing)
        val entry = StandIn.server.collections.getValue("timings").single { it["description"] == "起草合同" }
        assertEquals("起草合同", entry["description"])
        // The stored duration is at least the 120 seconds counted before the pause, and it is held
        // as a Long.
        assertTrue(entry["work_hour"] as Long >= 120)
        // Submitting also deletes the running timer from the server.
        assertTrue(StandIn.server.collections.getValue("timers").isEmpty())

        // The toast is shown only on this result, so the test delivers RESULT_OK itself.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null)
        StandIn.idle()
        // The toast uses a custom view, so its text is read from txtToast.
        assertEquals("计时保存成功", ShadowToast.getLatestToast().view.findViewById<TextView>(R.id.txtToast).text.toString())
    }
}
