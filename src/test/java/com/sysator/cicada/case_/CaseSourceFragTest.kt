package com.sysator.cicada.case_

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.main.openMainAfterSignIn
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class CaseSourceFragTest {

    @Before
    fun setUp() {
        StandIn.start()
    }

    private fun texts(v: View, id: Int): List<String> = when {
        v.id == id && v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it), id) }
        else -> emptyList()
    }

    @Test
    fun caseSourceTabListsThePoolSources() {
        val main = openMainAfterSignIn()
        main.findViewById<View>(R.id.tabCaseSource).performClick()
        StandIn.idle(1)
        val frag = main.supportFragmentManager.fragments.first { it is CaseSourceFrag }
        assertEquals(listOf("拖欠货款五万元", "员工追讨加班费"), texts(frag.requireView(), R.id.mTvOverview))
        assertEquals(listOf("个人客户", "企业客户"), texts(frag.requireView(), R.id.mTvClientTitle))
    }
}
