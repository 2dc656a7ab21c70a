/*
 * Checks the case-source detail screen for source r2 as a signed-in, paid account. The screen
 * shows its overview and the 已通过 state, then steps to 已联系 through a confirmation dialog, which the
 * server records as applyStatus 3. A feedback entry is added and then appears in the feedback
 * list. openFromHost is shared by this package's tests and starts a screen the way another screen
 * would, so the screen gets exactly the intent its open helper builds.
 */
package com.sysator.cicada.case_

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.tools.finance.cells
import com.sysator.cicada.tools.finance.tap
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CaseSourceDetailActTest {

    @Before
    fun setUp() {
        StandIn.start()
        // signIn defaults to FirmStatus.PAID and caches the session, so the screen's requests run
        // with a stored session.
        StandIn.signIn()
    }

    @Test
    fun passedSourceStepsToContactedAndTakesFeedback() {
        val act = openFromHost<CaseSourceDetailAct> { CaseSourceDetailAct.open(it, "r2") }
        StandIn.idle(1)
        assertEquals("员工追讨加班费", act.findViewById<TextView>(R.id.mTvOverview).text.toString())
        assertEquals("已通过", act.findViewById<TextView>(R.id.mTvState).text.toString())

        act.findViewById<View>(R.id.mTvNext).tap()
        StandIn.idle(1)
        (act.supportFragmentManager.findFragmentByTag("onContactedDialog") as DialogFragment).dialog!!.findViewById<View>(R.id.txt_positive).performClick()
        StandIn.idle(1)
        // The value is read through toString().toLong(), so the check holds whatever numeric type
        // the server stores for applyStatus.
        assertEquals(3L, StandIn.server.collections["case_applies"]!!.first { it["releaseId"] == "r2" }["applyStatus"].toString().toLong())
        assertEquals("已联系", act.findViewById<TextView>(R.id.mTvState).text.toString())

        act.findViewById<View>(R.id.mTvAdd).tap()
        StandIn.idle(1)
        val feedback = (act.supportFragmentManager.findFragmentByTag("FeedbackDialog") as DialogFragment).dialog!!
        feedback.findViewById<EditText>(R.id.etContent).setText("已电话联系当事人")
        feedback.findViewById<View>(R.id.next).tap()
        StandIn.idle(1)
        assertEquals(listOf("已电话联系当事人"), act.findViewById<RecyclerView>(R.id.mRvFeedback).cells(R.id.mTvContent)
            .map { it.findViewById<TextView>(R.id.mTvContent).text.toString() })
    }
}

/** Opens the screen [A] the way [open] starts it from another screen. */
internal inline fun <reified A : Activity> openFromHost(open: (Activity) -> Unit): A {
    // A plain Activity serves as the host: open only records the started intent on the host's
    // shadow.
    val host = Robolectric.buildActivity(Activity::class.java).setup().get()
    open(host)
    // nextStartedActivity takes that intent off the host's queue, so each call builds the screen
    // from the one start it caused.
    return Robolectric.buildActivity(A::class.java, shadowOf(host).nextStartedActivity).setup().get()
}
