/*
 * Drives WebViewActivity under Robolectric against the StandIn server. It opens a link with a
 * title and checks that the progress bar follows the Chrome client's progress. It then shows the
 * log-off confirmation and checks that a PDF link goes through the bundled pdf.js viewer.
 * StandIn.start() runs before each test, so the provider caches and the server data begin empty.
 */
package com.sysator.cicada

import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.sysator.cicada.view.WebViewProgressBar
import com.tencent.smtt.sdk.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
    }

    /**
     * Builds the screen from the intent that WebViewActivity.open makes, always with the title 公告;
     * pdf is passed on as isPDF.
     */
    private fun open(link: String, pdf: Boolean = false) = Robolectric.buildActivity(WebViewActivity::class.java,
        WebViewActivity.open(RuntimeEnvironment.getApplication(), "公告", link, isPDF = pdf)).setup().get()

    /**
     * The layout holds the SDK WebView, and its view property is cast to the platform
     * android.webkit.WebView so that shadowOf can read loaded URLs and the Chrome client from it.
     */
    private fun inner(a: WebViewActivity) = a.findViewById<WebView>(R.id.webView).view as android.webkit.WebView

    @Test
    fun opensLinkShowsProgressOpensPdfAndBridgeAsksToDeleteAccount() {
        val a = open("https://example.org/notice")
        assertEquals("公告", a.findViewById<TextView>(R.id.iftTitle).text.toString())
        val web = shadowOf(inner(a))
        assertEquals("https://example.org/notice", web.lastLoadedUrl)
        // The Chrome client is called directly: at 40 the bar is expected visible, and at 100 it
        // is expected gone.
        web.webChromeClient!!.onProgressChanged(inner(a), 40)
        val bar = a.findViewById<WebViewProgressBar>(R.id.progressBar)
        assertEquals(View.VISIBLE, bar.visibility)
        web.webChromeClient!!.onProgressChanged(inner(a), 100)
        assertEquals(View.GONE, bar.visibility)

        a.showLogOffDialog()
        StandIn.idle()
        val dialog = a.supportFragmentManager.findFragmentByTag("DIALOG1") as DialogFragment
        assertEquals("是否要注销当前账户？", dialog.dialog!!.findViewById<TextView>(R.id.txt_message).text.toString())

        // A PDF link is not loaded as it stands: the activity loads the asset viewer page and
        // passes the link in its file query, and only that prefix is checked.
        val pdf = shadowOf(inner(open("https://example.org/a.pdf", pdf = true))).lastLoadedUrl
        assertTrue(pdf, pdf.startsWith("file:///android_asset/pdfjs/web/viewer.html?file=aHR0cHM6"))
    }
}
