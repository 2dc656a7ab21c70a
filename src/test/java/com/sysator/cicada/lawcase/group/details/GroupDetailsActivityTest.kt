/*
 * Checks the group detail screen for g1 before and after a project is related to it. The screen
 * starts empty. The floating action then launches the relation screen, which is built here from
 * the intent the detail screen started. A project is ticked and related, and the relation screen's
 * result is fed back with receiveResult so the detail screen reloads. Afterwards the counts show
 * one project, counted as under way, and the list shows that project.
 */
package com.sysator.cicada.lawcase.group.details

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.lawcase.group.relation.GroupProjectRelationActivity
import com.sysator.cicada.lawcase.group.select.GroupBean
import com.sysator.cicada.tools.finance.cells
import com.sysator.cicada.tools.finance.tap
import com.sysator.cicada.tools.finance.text
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GroupDetailsActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
        StandIn.signIn()
    }

    @Test
    fun groupCountsAndListsItsProjectsAfterRelatingOne() {
        val group = GroupBean("g1", "重点客户", "", 1)
        val act = Robolectric.buildActivity(GroupDetailsActivity::class.java, GroupDetailsActivity.getInstance(RuntimeEnvironment.getApplication(), group)).setup().get()
        StandIn.idle(1)
        // Text is read through the window's decor view, so the title and the header counts are
        // found from one root.
        val root = act.window.decorView
        val list = act.findViewById<RecyclerView>(R.id.rv_context)
        assertEquals("重点客户", root.text(R.id.iftTitle))
        assertEquals("0", root.text(R.id.tv_project_all_number))
        assertEquals(listOf("暂无相关项目"), list.cells(R.id.txtEmptyMessage).map { it.text(R.id.txtEmptyMessage) })

        act.findViewById<View>(R.id.iftAnotherFloatingAction).tap()
        // The relation screen was started for a result, so the same intent is used both to build
        // it and to hand its result back.
        val pick = shadowOf(act).nextStartedActivityForResult
        val relate = Robolectric.buildActivity(GroupProjectRelationActivity::class.java, pick.intent).setup().get()
        StandIn.idle(1)
        relate.findViewById<RecyclerView>(R.id.rv_context).cells(R.id.txtName).first { it.text(R.id.txtName) == "王某诉李某买卖合同纠纷" }.tap()
        relate.findViewById<View>(R.id.btn_relation).tap()
        StandIn.idle(1)
        // The result is delivered by hand, passing the relation screen's own result intent to the
        // detail screen.
        shadowOf(act).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(relate).resultIntent)
        StandIn.idle(1)
        // The order is total, under way, pre-approval, ceased, approval; only the total and
        // under-way counts rise for the related project.
        assertEquals(listOf("1", "1", "0", "0", "0"), listOf(R.id.tv_project_all_number, R.id.tv_under_way, R.id.tv_pre_approval, R.id.tv_ceased, R.id.tv_approval).map { root.text(it) })
        assertEquals(listOf("王某诉李某买卖合同纠纷"), list.cells(R.id.txtTitle).map { it.text(R.id.txtTitle) })
    }
}
