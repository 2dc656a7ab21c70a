/*
 * Checks the online office preview. Opening file f3 loads a WebView URL built from
 * StandIn.server.baseUrl, the file id and an access token with a ttl of 3600. showOfficePreview,
 * when called directly, appends the token to a base URL that already ends in '?'. With every
 * network marked disconnected, the screen shows only a network toast.
 */
package com.sysator.cicada.lawcase.file.preview.others

import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.webkit.WebView
import android.widget.TextView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.bean.OfficeInfoBean
import com.sysator.cicada.bean.OfficeUrl
import com.sysator.cicada.tools.finance.lastToast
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
class ExcelPreviewActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
        StandIn.signIn()
    }

    private fun open() = Robolectric.buildActivity(ExcelPreviewActivity::class.java,
        ExcelPreviewActivity.open(RuntimeEnvironment.getApplication(), FileBean(id = "f3", name = "代理合同.docx", fileIcon = "2003")))
        .setup().get().also { StandIn.idle(1) }

    @Test
    fun officeFileLoadsItsOnlineView() {
        val activity = open()
        assertEquals("代理合同.docx", activity.findViewById<TextView>(R.id.iftTitle).text.toString())
        val url = shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadedUrl
        // Only the start and the end are compared, because the token issued in between varies; the
        // url itself is passed as the failure message.
        assertTrue(url, url.startsWith(StandIn.server.baseUrl + "file/view?file_id=f3&access_token=") && url.endsWith("&access_token_ttl=3600"))
    }

    @Test
    fun openUrlEndingInAQuestionMarkStartsItsQueryWithTheToken() {
        val activity = open()
        // The base already ends in '?', so the expected URL has no '&' and no second '?' before
        // access_token.
        activity.showOfficePreview(OfficeUrl(OfficeInfoBean("f3", "代理合同.docx", "2003", StandIn.server.baseUrl + "file/view?", "t1", "3600")))
        assertEquals(StandIn.server.baseUrl + "file/view?access_token=t1&access_token_ttl=3600",
            shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun offlinePreviewWarnsOfTheNetwork() {
        // Every NetworkInfo from ConnectivityManager is set to disconnected before open, so the
        // screen sees no network from the moment it starts.
        RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java).allNetworkInfo.forEach { shadowOf(it).setConnectionStatus(NetworkInfo.State.DISCONNECTED) }
        open()
        assertEquals("网络异常，请检查网络连接", lastToast())
    }
}
