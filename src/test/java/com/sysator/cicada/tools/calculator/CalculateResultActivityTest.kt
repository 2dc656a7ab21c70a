/*
 * Runs one deadline calculation end to end and then works every action on its result screen: save,
 * share, copy and reset. The calculator home first shows that an unfinished tile only toasts. The
 * input and result activities are chained with fromHome and next, which start each launched
 * activity and drain the looper. Reset is checked from both sides: the result finishes, and the
 * input is cleared once it receives that result.
 */
package com.sysator.cicada.tools.calculator

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.View.MeasureSpec.EXACTLY
import android.view.View.MeasureSpec.makeMeasureSpec
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.base.Constant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CalculateResultActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
    }

    @Test
    fun resultIsSharedSavedCopiedAndRecalculated() {
        // Signing in first lets the calculator tiles open their screens.
        StandIn.signIn()
        val home = Robolectric.buildActivity(CalculatorHomeActivity::class.java).setup().get()
        tap(home.findViewById(R.id.iftOpening))
        assertEquals("功能开发中，敬请期待", toast())
        // The deadline screen opens on its default type of 60 days, so a start date alone is
        // enough to calculate.
        val input = fromHome<DeadlineActivity>(R.id.iftLegalLimit)
        tap(input.findViewById(R.id.txtStartTimeTypeKey)); input.confirmDate(2020, 1, 5)
        tap(input.findViewById(R.id.btnCalculate))
        val result = next<DeadlineResultActivity>(input)
        // The generated card sections hold no rows, so they get a height here to be drawn.
        listOf(R.id.layout1, R.id.layout2, R.id.layout3).forEach { result.findViewById<View>(it).minimumHeight = 300 }
        // Save and share draw the result view into an image, so the whole window is measured and
        // laid out at a fixed 1080 x 6000 first.
        result.window.decorView.run { measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(6000, EXACTLY)); layout(0, 0, 1080, 6000) }

        tap(result.findViewById(R.id.iftSave))
        assertEquals("图片已保存到相册", toast())
        // The saved file is found by its name prefix and .png suffix in Constant.SAVE_PATH_DIR,
        // not by an exact name.
        assertTrue(File(Constant.SAVE_PATH_DIR).list()!!.any { it.startsWith("诉讼期限") && it.endsWith(".png") })
        tap(result.findViewById(R.id.iftShare))
        val share = shadowOf(result).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM).toString().startsWith("content://com.sysator.cicada.fileProvider/"))

        tap(result.findViewById(R.id.iftCopy))
        assertEquals("计算结果已复制到剪切板", toast())
        val clip = (result.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()
        // 2020-01-05 plus 60 calendar days lands on 2020-03-05, because February 2020 has 29 days:
        // 26 days to Jan 31, 29 more to Feb 29, then 5.
        assertEquals("公告期限\n2020.01.05（周日）-- 2020.03.05（周四）\n自然日：60天\n工作日：44天", clip.trim())

        tap(result.findViewById(R.id.iftReset))
        assertTrue(result.isFinishing)
        // The result is fed back to the input by hand, because Robolectric does not deliver it
        // when an activity finishes.
        shadowOf(input).receiveResult(result.intent, shadowOf(result).resultCode, null)
        assertEquals(Activity.RESULT_OK, shadowOf(result).resultCode)
        assertEquals("", input.text(R.id.txtStartTimeValue))
        // After reset the input has no start date, so the calculate button goes back to disabled.
        assertFalse(input.findViewById<View>(R.id.btnCalculate).isEnabled)
    }
}
