/*
 * Takes source r2 two steps past 已通过, first contacted and then signed, each through the mTvNext
 * button and its confirmation dialog. It checks that the server stores status 4 and that the
 * screen shows 签约核对. It then opens the process explanation from the title bar's right sub-action.
 */
package com.sysator.cicada.case_

import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.tools.finance.tap
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CaseSourceFollowUpTest {

    @Before
    fun setUp() {
        StandIn.start()
        StandIn.signIn()
    }

    @Test
    fun contactedSourceSignsAndExplainsTheProcess() {
        val act = openFromHost<CaseSourceDetailAct> { CaseSourceDetailAct.open(it, "r2") }
        StandIn.idle(1)
        // One step: tap next, idle so the dialog shows, confirm it by its tag, then idle again so
        // the request and the screen update finish.
        fun next(tag: String) {
            act.findViewById<View>(R.id.mTvNext).tap()
            StandIn.idle(1)
            (act.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog!!.findViewById<View>(R.id.txt_positive).performClick()
            StandIn.idle(1)
        }
        // The contacted step is confirmed first, and the second tap is then expected to offer the
        // dialog tagged onSignedDialog.
        next("onContactedDialog")
        next("onSignedDialog")
        assertEquals(4L, StandIn.server.collections["case_applies"]!!.first { it["releaseId"] == "r2" }["applyStatus"].toString().toLong())
        assertEquals("签约核对", act.findViewById<TextView>(R.id.mTvState).text.toString())

        act.findViewById<View>(R.id.iftActionRightSub).tap()
        // The explanation screen is built from the intent that the detail screen queued on its
        // shadow.
        val explain = Robolectric.buildActivity(CaseSourceExplainAct::class.java, shadowOf(act).nextStartedActivity).setup().get()
        assertEquals("流程说明", explain.findViewById<TextView>(R.id.iftTitle).text.toString())
    }
}
