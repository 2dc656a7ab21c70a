/*
 * Opens the big-data home screen the way the app does, by calling
 * SpecialVersionBigDataHomeActivity.open and building the activity from the intent it started. It
 * then checks the search entries and the avatar. assertSearchLinks is internal so other tests in
 * the module can reuse it on any activity with this layout; it reads the launched intents from the
 * shadow's queue in the order they were started.
 */
package com.sysator.cicada.special_version_bigdata

import android.app.Activity
import android.widget.TextView
import com.flyco.tablayout.CommonTabLayout
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.view.LeftDrawerLayout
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
class BigDataHomeTest {

    @Before
    fun setUp() {
        StandIn.start()
    }

    @Test
    fun searchEntriesOpenTokenPagesAndAvatarOpensPersonalCentre() {
        StandIn.signIn()
        val app = RuntimeEnvironment.getApplication()
        SpecialVersionBigDataHomeActivity.open(app)
        val home = Robolectric.buildActivity(SpecialVersionBigDataHomeActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        StandIn.idle(1)

        assertSearchLinks(home)

        home.findViewById<TextView>(R.id.iftAvatar).performClick()
        StandIn.idle(1)
        // Tapping the avatar opens the left drawer, whose header shows the signed-in user's name.
        assertTrue(home.findViewById<LeftDrawerLayout>(R.id.leftDrawerLayout).isOpened)
        assertEquals("张律师", home.findViewById<TextView>(R.id.txtUsername).text.toString())
    }
}

/** The case and regulation search entries of the big-data home layout open the web page with the token link. */
internal fun assertSearchLinks(home: Activity) {
    home.findViewById<TextView>(R.id.iftSearchYuanDian).performClick()
    val cases = shadowOf(home).nextStartedActivity
    assertEquals(WebViewSpecialYuanDianActivity::class.java.name, cases.component!!.className)
    assertEquals(home.getString(R.string.case_retrieval), cases.getStringExtra("title"))
    // Only the end of the link is compared, so the host and path in front of the query do not
    // matter here. With the default tab, the link must end in the type=al query.
    assertTrue(cases.getStringExtra("link")!!.endsWith("type=al&fc_Account=fc13800138000&tmp=1734220800&authcode=yd-3f9c2a7e"))

    Thread.sleep(600)
    // Selecting tab 1 switches the same search entry to the regulation search, whose title and
    // type=fg link are checked next.
    home.findViewById<CommonTabLayout>(R.id.tabLayoutYuanDian).currentTab = 1
    home.findViewById<TextView>(R.id.iftSearchYuanDian).performClick()
    val laws = shadowOf(home).nextStartedActivity
    assertEquals(home.getString(R.string.legal_retrieval), laws.getStringExtra("title"))
    assertTrue(laws.getStringExtra("link")!!.contains("type=fg&fc_Account=fc13800138000"))
}
