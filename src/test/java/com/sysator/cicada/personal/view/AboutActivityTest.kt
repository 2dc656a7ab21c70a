/*
 * Checks the About screen: the version label, the links that open WebViewActivity, and a manual
 * update. A newer version is put on the StandIn server and into the cached update answer, so the
 * screen offers an update. Tapping it starts DownloadService, which the test runs itself and then
 * polls until the button shows "安装".
 */
package com.sysator.cicada.personal.view

import android.Manifest
import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.WebViewActivity
import com.sysator.cicada.base.provider.CommonConfigProvider
import com.sysator.cicada.bean.VersionBean
import com.sysator.cicada.functionDescription
import com.sysator.cicada.main.lastToast
import com.sysator.cicada.update.DownloadService
import com.sysator.cicada.userAgreement
import com.sysator.cicada.userPrivacy
import com.sysator.cicada.utils.SharedPreferenceUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AboutActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
    }

    @Test
    fun versionLegalPagesAndManualUpdateDownload() {
        StandIn.signIn()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        StandIn.server.collections["app_versions"]!! += mutableMapOf<String, Any?>("id" to "1.1.0", "versionCode" to 2L, "versionName" to "1.1.0")
        // the update check's cached answer (UpdatePresenterImpl stores it so)
        SharedPreferenceUtils.writeObject("update", "version", VersionBean(2, "1.1.0", "修复问题", false, "${StandIn.server.baseUrl}apk/1.1.0"))
        val about = Robolectric.buildActivity(AboutActivity::class.java, Intent(app, AboutActivity::class.java)).setup().get()
        // The installed version shows as "- v1.0.0 -".
        assertEquals("- v1.0.0 -", about.findViewById<TextView>(R.id.txtVersionCode).text.toString())

        // Reads the next started intent, checks that it targets WebViewActivity, and returns its
        // title and link extras as a pair.
        fun opened() = shadowOf(about).nextStartedActivity.let {
            assertEquals(WebViewActivity::class.java.name, it.component!!.className); it.getStringExtra("title") to it.getStringExtra("link") }
        about.findViewById<View>(R.id.txtFunctionDescription).performClick()
        assertEquals("功能介绍" to functionDescription(), opened())
        val legal = about.findViewById<TextView>(R.id.txtUserAgreement)
        // The agreement text carries its clickable spans in order: the first opens the service
        // agreement and the second the privacy policy.
        val spans = (legal.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }
        spans[0].onClick(legal)
        assertEquals("示例服务协议" to userAgreement(), opened())
        spans[1].onClick(legal)
        assertEquals("示例隐私政策" to userPrivacy(), opened())
        about.findViewById<View>(R.id.textICPNumber).performClick()
        // Only the title is checked for the ICP link.
        assertEquals("ICP/IP地址/域名信息备案管理系统", opened().first)

        val update = about.findViewById<TextView>(R.id.tvUpdate)
        // With the cached version 2 in place, the update button is visible and carries its update
        // text.
        assertEquals(View.VISIBLE, update.visibility)
        assertEquals("更新到最新版本", update.text.toString())
        update.performClick()
        assertEquals("更新中请稍后...", lastToast())
        val start = shadowOf(about).nextStartedService
        assertEquals(DownloadService::class.java.name, start.component!!.className)
        // Robolectric does not run started services by itself, so the test builds DownloadService
        // from the same intent and delivers one start command.
        Robolectric.buildService(DownloadService::class.java, start).create().startCommand(0, 1)
        // Polls up to 50 times at 100 ms, about five seconds in all, idling between tries until
        // the button switches to "安装".
        repeat(50) { if (update.text.toString() != "安装") { Thread.sleep(100); StandIn.idle() } }
        assertEquals("安装", update.text.toString())
        assertTrue("GET /apk/1.1.0" in StandIn.server.requests)
        // The stored update info begins with the version code 2 followed by two underscores.
        assertTrue(CommonConfigProvider.get().updateInfo.startsWith("2__"))
    }
}
