package com.sysator.cicada.tools.log

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.tools.log.edit.EditLogActivity
import org.joda.time.DateTime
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
class LogActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
        StandIn.signIn()
    }

    private fun texts(v: View): List<String> = when (v) {
        is ViewGroup -> (0 until v.childCount).filter { v.getChildAt(it).visibility == View.VISIBLE }.flatMap { texts(v.getChildAt(it)) }
        is TextView -> listOf(v.text.toString())
        else -> emptyList()
    }

    /** Lays the log list out (it has no size in the generated layout) and returns its visible texts. */
    private fun shown(log: LogActivity) = log.findViewById<View>(R.id.recyclerView).let {
        it.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        it.layout(0, 0, 480, 1600)
        texts(it)
    }

    @Test
    fun emptyDayOffersAWriteButtonAndTheWrittenLogIsStoredAndShown() {
        // The Tools tab's "日志" tile opens this intent.
        val log = Robolectric.buildActivity(LogActivity::class.java,
            LogActivity.open(RuntimeEnvironment.getApplication(), "我的日志", "", true)).setup().get()
        StandIn.idle()
        assertTrue(shown(log).contains("今天还没有日志哟~~"))
        log.findViewById<View>(R.id.globalActionButton).performClick()

        val request = shadowOf(log).nextStartedActivityForResult
        val edit = Robolectric.buildActivity(EditLogActivity::class.java, request.intent).setup().get()
        edit.findViewById<CompoundButton>(R.id.switchMergeLog).isChecked = false
        edit.findViewById<View>(R.id.iftActionRight).performClick()
        StandIn.idle(1)
        assertEquals("请填写日志", ShadowToast.getLatestToast().view.findViewById<TextView>(R.id.txtToast).text.toString())
        edit.findViewById<EditText>(R.id.editContent).setText("整理案卷，会见当事人")
        Thread.sleep(600) // the ✓ takes one click per 500 ms of wall-clock time
        edit.findViewById<View>(R.id.iftActionRight).performClick()
        StandIn.idle()
        assertTrue(edit.isFinishing)
        val stored = StandIn.server.collections.getValue("journals").single()
        assertEquals(listOf("整理案卷，会见当事人", DateTime.now().toString("yyyy-MM-dd")), listOf(stored["content"], stored["date"]))

        shadowOf(log).receiveResult(request.intent, Activity.RESULT_OK, null)
        StandIn.idle()
        assertTrue(shown(log).contains("整理案卷，会见当事人"))
    }
}
