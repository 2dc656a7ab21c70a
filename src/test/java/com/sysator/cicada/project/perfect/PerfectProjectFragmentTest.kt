/*
 * Checks when the custom-number field of PerfectProjectFragment shows its auto-number hint. The
 * nested hint() builds a fresh CreateActivity for a scope and commits the fragment into its
 * container, then lets pending work run and reads the hint of the single custom-number cell. Scope
 * "1" gets the hint and scope "2" gets none; once the server's auto_numbers records are disabled,
 * scope "1" gets none either.
 */
package com.sysator.cicada.project.perfect

import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.lawcase.create.CreateActivity
import com.sysator.cicada.tools.approval.create.ProjectCreateTempBean
import com.sysator.cicada.tools.finance.cells
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PerfectProjectFragmentTest {

    @Before
    fun setUp() {
        StandIn.start()
        StandIn.signIn()
    }

    @Test
    fun customNumberHintFollowsTheAutoNumberRule() {
        fun hint(scope: String): String {
            val host = Robolectric.buildActivity(CreateActivity::class.java, CreateActivity.open(RuntimeEnvironment.getApplication(), scope)).setup().get()
            val frag = PerfectProjectFragment.newInstance(ProjectCreateTempBean().apply { projectScope = scope }, scope)
            host.supportFragmentManager.beginTransaction().add(R.id.fragment_container, frag).commitNow()
            StandIn.idle(1)
            return frag.requireView().findViewById<RecyclerView>(R.id.recyclerView).cells(R.id.editCustomNumber)
                .single().findViewById<EditText>(R.id.editCustomNumber).hint.toString()
        }
        assertEquals("未输入将自动生成编号", hint("1"))
        assertEquals("", hint("2"))
        // Every later hint() call builds a new host and fragment, so the changed records are read
        // afresh.
        StandIn.server.collections["auto_numbers"]!!.forEach { it["enabled"] = false }
        assertEquals("", hint("1"))
    }
}
