/*
 * Checks relating projects to group g1. Pressing relate with nothing ticked shows a single notice
 * dialog and changes nothing. After the notice is dismissed, the second of the two listed projects
 * is ticked and relate is pressed again. That project's label_ids on the server must then hold g1,
 * and the screen returns RESULT_OK with the project id under SELECT_PROJECT_ID.
 */
package com.sysator.cicada.lawcase.group.relation

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.lawcase.group.select.GroupBean
import com.sysator.cicada.tools.finance.cells
import com.sysator.cicada.tools.finance.tap
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GroupProjectRelationActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
        StandIn.signIn()
    }

    @Test
    fun relateRefusesEmptySelectionThenLinksTickedProject() {
        val intent = GroupProjectRelationActivity.getInstance(RuntimeEnvironment.getApplication(), GroupBean("g1", "重点客户", "", 1))
        val act = Robolectric.buildActivity(GroupProjectRelationActivity::class.java, intent).setup().get()
        StandIn.idle(1)
        act.findViewById<View>(R.id.btn_relation).tap()
        StandIn.idle(1)
        // single fails if no DialogFragment is shown or if more than one is.
        val notice = act.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().single().dialog!!
        assertEquals("您还没有选择关联的项目,无法进行关联", notice.findViewById<TextView>(android.R.id.message).text.toString())
        notice.dismiss()
        val rows = act.findViewById<RecyclerView>(R.id.rv_context).cells(R.id.txtName)
        assertEquals(listOf("王某诉李某买卖合同纠纷", "某科技公司常年法律顾问"), rows.map { it.findViewById<TextView>(R.id.txtName).text.toString() })
        // Row index 1 is project p2, as the server check below confirms.
        rows[1].tap()
        assertEquals("已选择：1", act.findViewById<TextView>(R.id.tv_selected).text.toString())
        act.findViewById<View>(R.id.btn_relation).tap()
        StandIn.idle(1)
        // p2 now carries g1 as its only label id.
        assertEquals(listOf("g1"), StandIn.server.collections["law_cases"]!!.first { it["id"] == "p2" }["label_ids"])
        assertEquals(Activity.RESULT_OK, shadowOf(act).resultCode)
        assertEquals(arrayListOf("p2"), shadowOf(act).resultIntent.getStringArrayListExtra(GroupProjectRelationActivity.SELECT_PROJECT_ID))
    }
}
