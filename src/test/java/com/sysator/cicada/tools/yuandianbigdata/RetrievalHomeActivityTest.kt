package com.sysator.cicada.tools.yuandianbigdata

import android.widget.TextView
import com.flyco.tablayout.CommonTabLayout
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.special_version_bigdata.WebViewSpecialYuanDianActivity
import com.sysator.cicada.tools.finance.toolCellIntent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RetrievalHomeActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
    }

    @Test
    fun tokenBuildsCaseAndRegulationSearchLinksAndIsFetchedAgainOnReturn() {
        StandIn.signIn()
        val controller = Robolectric.buildActivity(RetrievalHomeActivity::class.java, toolCellIntent("大数据")).setup()
        val home = controller.get()
        StandIn.idle(1)

        home.findViewById<TextView>(R.id.iftSearchYuanDian).performClick()
        val cases = shadowOf(home).nextStartedActivity
        assertEquals(WebViewSpecialYuanDianActivity::class.java.name, cases.component!!.className)
        assertEquals(home.getString(R.string.case_retrieval), cases.getStringExtra("title"))
        assertTrue(cases.getStringExtra("link")!!.endsWith("type=al&fc_Account=fc13800138000&tmp=1734220800&authcode=yd-3f9c2a7e"))

        Thread.sleep(600)
        home.findViewById<CommonTabLayout>(R.id.tabLayoutYuanDian).currentTab = 1
        home.findViewById<TextView>(R.id.iftSearchYuanDian).performClick()
        val laws = shadowOf(home).nextStartedActivity
        assertEquals(home.getString(R.string.legal_retrieval), laws.getStringExtra("title"))
        assertTrue(laws.getStringExtra("link")!!.contains("type=fg&fc_Account=fc13800138000"))

        val tokenCalls = { StandIn.server.requests.count { it == "GET /sysator_yuandian/token" } }
        val before = tokenCalls()
        controller.pause().resume()
        StandIn.idle(1)
        assertEquals(before + 1, tokenCalls())
        assertTrue(StandIn.server.requests.contains("POST /statistics/function_data"))
    }
}
