package com.sysator.cicada.lawcase.list

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.main.openMainAfterSignIn
import com.sysator.cicada.tools.finance.cells
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class LegacyProjectListTest {

    private val member get() = StandIn.server.collections["members"]!![0]

    @Before
    fun setUp() {
        StandIn.start()
    }

    @After
    fun tearDown() {
        member["cooperate"] = true
    }

    private fun texts(v: View, id: Int): List<String> = when {
        v.id == id && v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it), id) }
        else -> emptyList()
    }

    @Test
    fun legacyFirmGetsTheLegacyProjectTabWithItsProjects() {
        member["cooperate"] = false
        val main = openMainAfterSignIn()
        main.findViewById<View>(R.id.tabProject).performClick()
        StandIn.idle(1)
        val tabs = main.supportFragmentManager.fragments.first { it is TabsFragment }
        val all = tabs.childFragmentManager.findFragmentByTag("全部")!!.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(listOf("王某诉李某买卖合同纠纷", "某科技公司常年法律顾问"), all.cells(R.id.txtTitle).flatMap { texts(it, R.id.txtTitle) })
    }
}
