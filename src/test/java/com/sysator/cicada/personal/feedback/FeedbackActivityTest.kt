/*
 * Submits feedback twice. An empty description must be refused with a toast and nothing stored,
 * and a filled one must store one feedback record and close the screen.
 */
package com.sysator.cicada.personal.feedback

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.main.lastToast
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FeedbackActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
    }

    @Test
    fun emptyDescriptionRefusedThenSentAndClosed() {
        StandIn.signIn()
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(FeedbackActivity::class.java, Intent(app, FeedbackActivity::class.java)).setup().get()
        val desc = activity.findViewById<EditText>(R.id.mEtDesc)
        activity.findViewById<View>(R.id.mTvCommit).performClick()
        StandIn.idle(1)
        // The refusal toast repeats the description field's hint text.
        assertEquals(desc.hint.toString(), lastToast())
        // isNullOrEmpty allows for the "feedback" collection not existing yet.
        assertTrue(StandIn.server.collections["feedback"].isNullOrEmpty())

        desc.setText("日历不同步")
        // Waits 600 ms so the second tap on mTvCommit comes at least that long after the first.
        Thread.sleep(600)
        activity.findViewById<View>(R.id.mTvCommit).performClick()
        StandIn.idle(1)
        assertEquals("提交成功", lastToast())
        val sent = StandIn.server.collections["feedback"]!!.single()
        assertEquals("日历不同步", sent["content"])
        // The stored question type is 1 as a Long, although no type was chosen on screen.
        assertEquals(1L, sent["question_type"])
        assertTrue(activity.isFinishing)
    }
}
