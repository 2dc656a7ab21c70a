/*
 * Works the home screen's approval lists and the approval detail against the server's
 * coop_approvals and coop_contracts data. The pending list passes and rejects inline through
 * FinanceRejectDialog, and an approval removed on the server brings the server's error toast. The
 * detail then passes one approval, and for an approval the user started it urges and then recalls.
 * events maps ids to the server's stored records, so each check reads what the app's request
 * changed.
 */
package com.sysator.cicada.cooperate.activity.approval2.list

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.cooperate.activity.approval2.detail.ApprovalDetailV2Activity
import com.sysator.cicada.cooperate.activity.approval2.detail.FinanceRejectDialog
import com.sysator.cicada.cooperate.activity.projectdetail.toast
import com.sysator.cicada.home.HomeApproveFragment
import com.sysator.cicada.home.HomeFragment
import com.sysator.cicada.main.openMainAfterSignIn
import com.sysator.cicada.tools.finance.cells
import com.sysator.cicada.tools.finance.tap
import com.sysator.cicada.tools.finance.text
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class HomeApprovalListFragmentV2Test {

    @Before
    fun setUp() {
        StandIn.start()
    }

    /**
     * Each pass or reject opens a FinanceRejectDialog in fm. The last such dialog gets the remark
     * and is confirmed, and the idle lets the request and the toast finish.
     */
    private fun decide(fm: FragmentManager, remark: String) {
        StandIn.idle()
        fm.fragments.filterIsInstance<FinanceRejectDialog>().last().requireView().run {
            findViewById<EditText>(R.id.etRemark).setText(remark)
            findViewById<View>(R.id.btnConfirm).tap()
        }
        StandIn.idle(1)
    }

    @Test
    fun homeListsShowBadgesAndPassRejectInlineAndDetailPassesUrgesAndRecalls() {
        val main = openMainAfterSignIn()
        val home = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        val approve = home.childFragmentManager.fragments.filterIsInstance<HomeApproveFragment>().single()
        val tabs = approve.requireView().findViewById<TabLayout>(R.id.mTabLayout)
        // Reads the badge counts of the two tabs, expected 4 and 1.
        assertEquals(listOf("4", "1"), (0..1).map { tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.mTvTabCount).text.toString() })
        // The two list fragments are sorted by sourceType; the lower one is destructured as
        // pending, the other as mine.
        val (pending, mine) = approve.childFragmentManager.fragments.filterIsInstance<HomeApprovalListFragmentV2>().sortedBy { it.sourceType }
        // row looks up a cell by its name text each time it is called, so the list as it stands
        // after a request is searched.
        fun row(f: HomeApprovalListFragmentV2, name: String) = f.requireView().findViewById<RecyclerView>(R.id.recyclerView).cells(R.id.txtName).first { it.text(R.id.txtName) == name }
        assertEquals("李律师发起的合同审批 待审批", row(pending, "王某合同审批").let { it.text(R.id.txtUsername) + " " + it.text(R.id.txtState) })
        // associateBy keeps the stored record maps themselves, not copies, so later changes on the
        // server show through events.
        val events = StandIn.server.collections.getValue("coop_approvals").associateBy { it["id"] }

        row(pending, "王某合同审批").findViewById<View>(R.id.txtPass).tap()
        decide(pending.childFragmentManager, "同意")
        assertEquals("操作成功，审批已通过。", toast())
        row(pending, "赵某收款审批").findViewById<View>(R.id.txtRebut).tap()
        decide(pending.childFragmentManager, "金额有误")
        assertEquals("操作成功，审批已驳回。", toast())
        // Approval 7101, passed with 同意, is expected at status 2, and 7102, rejected with 金额有误, at
        // status 3, both stored as Long.
        assertEquals(listOf(2L, "同意", 3L, "金额有误"), listOf("7101", "7102").flatMap { listOf(events.getValue(it)["approve_status"], events.getValue(it)["remark"]) })
        // Approval 7103 is deleted from the server's store before its row is passed, so the
        // request fails and the toast reports the deletion.
        StandIn.server.collections.getValue("coop_approvals").removeIf { it["id"] == "7103" }
        row(pending, "钱某支出审批").findViewById<View>(R.id.txtPass).tap()
        decide(pending.childFragmentManager, "")
        assertEquals("该审批已被删除", toast())

        // The detail of one to approve: pass there.
        row(pending, "孙某合同审批").tap()
        // The row opens the detail for a result, so its intent is read from
        // nextStartedActivityForResult.
        val toApprove = Robolectric.buildActivity(ApprovalDetailV2Activity::class.java, shadowOf(main).nextStartedActivityForResult.intent).setup().get()
        StandIn.idle(1)
        toApprove.findViewById<View>(R.id.btnPass).tap()
        decide(toApprove.supportFragmentManager, "")
        // Passing from the detail with an empty remark moves 7105 to status 2, and the screen
        // shows 已通过.
        assertEquals(2L, events.getValue("7105")["approve_status"])
        assertEquals("已通过", toApprove.findViewById<TextView>(R.id.tvApprovalStatus).text.toString())

        // The one I started: urge, then recall, from its detail.
        approve.requireView().findViewById<ViewPager>(R.id.mViewPager).currentItem = 1
        StandIn.idle(1)
        row(mine, "张三合同纠纷案委托合同").tap()
        val sent = Robolectric.buildActivity(ApprovalDetailV2Activity::class.java, shadowOf(main).nextStartedActivityForResult.intent).setup().get()
        StandIn.idle(1)
        sent.findViewById<View>(R.id.btnUrge).tap()
        StandIn.idle(1)
        assertEquals("催办成功", toast())
        // Urging from the detail sets the urged count on contract 8101 to 1.
        assertEquals(1L, StandIn.server.collections.getValue("coop_contracts").first { it["contractId"] == "8101" }["urged"].toString().toLong())
        sent.findViewById<View>(R.id.btnRecall).tap()
        StandIn.idle(1)
        assertEquals("撤回成功", toast())
        // The recall sets 7104's status to 4, and the detail shows 已撤回.
        assertEquals(4, events.getValue("7104")["approve_status"])
        assertEquals("已撤回", sent.findViewById<TextView>(R.id.tvApprovalStatus).text.toString())
    }
}
