/*
 * Robolectric test of the share flow in the web page activity when WeChat is not on the device,
 * followed by a successful share reply sent back into the app. It opens the page with share
 * parameters and clicks the right action button to raise a popup. It then taps the popup's second
 * row, checks the resulting toast, and confirms that WXLogin reports WeChat as neither installed
 * nor authorized. Last, it sends a success response through the SDK and drives WXEntryActivity
 * from the intent that send started. Both helpers read only the latest toast or popup, so each
 * must run right after the step that produced it.
 */
package com.sysator.cicada.wxapi

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.special_version_bigdata.WebViewSpecialYuanDianActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
class WeChatShareTest {

    @Before
    fun setUp() {
        StandIn.start()
    }

    /**
     * Toasts with a custom view keep their text in R.id.txtToast; if the latest toast has no view
     * or no such TextView, the text of a plain toast is used instead, so either toast style can be
     * asserted.
     */
    private fun toast() = ShadowToast.getLatestToast().view?.findViewById<TextView>(R.id.txtToast)?.text?.toString()
        ?: ShadowToast.getTextOfLatestToast()

    private fun tapSharePopupRow(index: Int) {
        // Only the most recently shown popup is read, so this must follow the click that opened
        // it.
        val root = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        // Measured and laid out by hand at a fixed 1080 by 1920 so the RecyclerView creates its
        // row views with real positions; without layout it has no children and getChildAt returns
        // null.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        val list = root.findViewById<RecyclerView>(R.id.popupRecyclerView)
        // getChildAt counts only laid-out rows, so index 1 is the second visible row.
        val row = list.getChildAt(index)
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            // A down and an up at the same point, the row's centre in the list's own coordinates,
            // read as a tap rather than a drag.
            list.dispatchTouchEvent(MotionEvent.obtain(0, 10, it, row.left + row.width / 2f, row.top + row.height / 2f, 0))
        }
        StandIn.idle(1)
    }

    @Test
    fun shareAndLoginWithoutWeChatAndShareResult() {
        val app = RuntimeEnvironment.getApplication()
        val page = Robolectric.buildActivity(WebViewSpecialYuanDianActivity::class.java,
            WebViewSpecialYuanDianActivity.open(app, "案例检索", "https://portal.example/pages/search/search?type=al")).setup().get()
        page.getH5ShareParametersForFachan("""{"url":"https://portal.example/fgDetail?id=1","title":"某案"}""")
        StandIn.idle()
        page.findViewById<View>(R.id.iftActionRight).performClick()
        StandIn.idle(1)
        tapSharePopupRow(1)
        // With WeChat absent, tapping row 1 must show this message instead of sharing.
        assertEquals(app.getString(R.string.current_wechat_version_not_support_to_circle_please_update_version), toast())

        assertFalse(WXLogin.getInstance().checkWXAppInstalled(app, WXLogin.APP_ID))
        assertFalse(WXLogin.getInstance().authorized(app, WXLogin.APP_ID))

        // WeChat answers a share through the SDK's own channel into WXEntryActivity
        val resp = Bundle().also { SendMessageToWX.Resp().apply { errCode = 0 }.toBundle(it); it.putString("wx_token_key", "com.tencent.mm.openapi.token") }
        // errCode 0 is the SDK's success code; the target package is the app itself, so the
        // started intent stays in this process.
        MMessageActV2.send(app, MMessageActV2.Args().apply { targetPkgName = app.packageName; bundle = resp; token = "com.tencent.mm.openapi.token" })
        // Robolectric does not launch activities, so the intent the send started is taken from the
        // shadow and driven through onCreate by hand.
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertEquals(app.getString(R.string.share_success), toast())
        // After handling the response, the entry activity finishes itself.
        assertTrue(entry.isFinishing)
    }
}
