/*
 * Checks ConflictActivity in both of its ways of opening. Opened from a blank
 * ProjectCreateTempBean, it posts to the conflict endpoint; an empty answer shows both sections
 * with zero counts. Opened with a ConflictBean already in hand, it shows that data with the entry
 * numbered in its header. A tap on the entry starts ConflictDetailActivity.
 */
package com.sysator.cicada.lawcase.create.project.conflict

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.lawcase.create.conflict.ConflictBean
import com.sysator.cicada.lawcase.create.conflict.ConflictDetailActivity
import com.sysator.cicada.lawcase.create.conflict.ConflictDetailInfo
import com.sysator.cicada.lawcase.create.conflict.CustomerConflictInfo
import com.sysator.cicada.tools.approval.create.ProjectCreateTempBean
import com.sysator.cicada.tools.finance.cells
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
class ConflictActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
        StandIn.signIn()
    }

    /**
     * headers() returns every section title in list order.
     */
    private fun headers(list: RecyclerView) = list.cells(R.id.txtHeaderTitle).map { it.findViewById<TextView>(R.id.txtHeaderTitle).text.toString() }

    @Test
    fun emptyResultIsNoConflictAndARowOpensItsDetail() {
        val app = RuntimeEnvironment.getApplication()
        val report = Robolectric.buildActivity(ConflictActivity::class.java, ConflictActivity.newInstance(app, ProjectCreateTempBean(), "1")).setup().get()
        StandIn.idle(1)
        // The recorded request must match the method and path exactly.
        assertTrue(StandIn.server.requests.contains("POST /conflict/project/v2/getConflictInfo"))
        assertEquals("利冲报告", report.findViewById<TextView>(R.id.iftTitle).text.toString())
        // An empty answer still gives two sections, each reading 共0项.
        assertEquals(listOf("客户库冲突 (共0项)", "项目库冲突 (共0项)"), headers(report.findViewById(R.id.recyclerView)))

        // One customer conflict holding a single detail; the second constructor argument is left
        // null.
        val found = ConflictBean(customerConflict = arrayListOf(CustomerConflictInfo("李某", null, arrayListOf(ConflictDetailInfo(hostName = "张律师")))))
        val shown = Robolectric.buildActivity(ConflictActivity::class.java, ConflictActivity.newInstanceForDirectShowConflictInfo(app, found, "1")).setup().get()
        StandIn.idle(1)
        val list = shown.findViewById<RecyclerView>(R.id.recyclerView)
        // startsWith leaves room for any text after the position within the section.
        assertTrue(headers(list)[0].startsWith("客户库冲突 (共1项/第1项)"))
        // single() also fails if the one conflict yields more than one project row.
        list.cells(R.id.txtConflictProject).single().performClick()
        val next = shadowOf(shown).nextStartedActivity
        // Only the target class of the started intent is checked, not its extras.
        assertEquals(ConflictDetailActivity::class.java.name, next.component!!.className)
    }
}
