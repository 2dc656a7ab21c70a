package com.sysator.cicada.lawcase.list

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sysator.cicada.LauncherActivity
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.base.provider.CommonConfigProvider
import com.sysator.cicada.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LegacyProjectListTest {

    private val firm get() = StandIn.server.collections["firms"]!![0]

    @Before
    fun setUp() {
        StandIn.start()
    }

    @After
    fun tearDown() {
        firm["cooperateVersion"] = true
    }

    private fun texts(v: View, id: Int): List<String> = when {
        v.id == id && v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it), id) }
        else -> emptyList()
    }

    /** Launches as the launcher icon does and returns the intent it routes to. */
    private fun launch() = Robolectric.buildActivity(LauncherActivity::class.java,
        RuntimeEnvironment.getApplication().packageManager.getLaunchIntentForPackage("com.sysator.cicada")).setup().get()
        .let { StandIn.idle(5); shadowOf(it).nextStartedActivity }

    @Test
    fun legacyFirmGetsTheLegacyProjectTabWithItsProjects() {
        StandIn.signIn()
        firm["cooperateVersion"] = false
        CommonConfigProvider.get().update("has_show_first_user_privacy_dialog", true)
        launch()
        val main = Robolectric.buildActivity(MainActivity::class.java, launch()).setup().get()
        main.findViewById<View>(R.id.tabProject).performClick()
        StandIn.idle(1)
        val tabs = main.supportFragmentManager.fragments.first { it is TabsFragment }
        assertEquals(listOf("王某诉李某买卖合同纠纷", "某科技公司常年法律顾问"), texts(tabs.requireView(), R.id.txtTitle))
    }
}
