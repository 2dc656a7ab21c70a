/*
 * Robolectric test of the Tools tab grid, shown when MainActivity is opened on tab 4. It checks
 * the cell names of both groups with full rights, and that tapping a cell starts its screen. It
 * then revokes customer and finance rights, clears organization_id, and opens a second activity to
 * check the reduced grid. ToolsAdapter.items holds one list per group, and cells maps it to names,
 * so index 0 and index 1 are the two groups.
 */
package com.sysator.cicada.tools

import android.Manifest
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.base.provider.PermissionProvider
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.main.MainActivity
import com.sysator.cicada.tools.calculator.CalculatorHomeActivity
import com.sysator.cicada.tools.lawfirmnotice.list.LawFirmNoticeListActivity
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
class ToolsFragmentTest {

    @Before
    fun setUp() {
        StandIn.start()
    }

    /**
     * The tab fragment is found by the tag "4"; the !! fails if that tab has not been created.
     */
    private fun MainActivity.grid() = supportFragmentManager.findFragmentByTag("4")!!.view!!.findViewById<RecyclerView>(R.id.recyclerView)

    private fun MainActivity.cells() = (grid().adapter as ToolsAdapter).items.map { g -> g.map { it.name } }

    private fun MainActivity.tap(name: String) {
        val rv = grid()
        // An unspecified measure followed by a 1080×4000 layout makes every cell a bound child, so
        // a cell can be found by its tvText label.
        rv.measure(0, 0); rv.layout(0, 0, 1080, 4000)
        (0 until rv.childCount).map { rv.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tvText)?.text == name }.performClick()
        StandIn.idle()
    }

    private fun openTools() = Robolectric.buildActivity(MainActivity::class.java,
        MainActivity.getIntent(RuntimeEnvironment.getApplication(), 4)).setup().get().also { StandIn.idle() }

    @Test
    fun gridFollowsPermissionsAndCellsOpenTheirScreens() {
        StandIn.signIn()
        // The first, full grid is checked with these two storage permissions granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        StandIn.bindImService()
        val main = openTools()
        // The last cell is the business card (its name is the product's, then 名片).
        assertEquals(listOf("客户管理", "大数据", "计算器", "文字识别", "日志", "计时列表", "项目任务"), main.cells()[0].dropLast(1))
        assertTrue(main.cells()[0].last().endsWith("名片"))
        assertTrue(main.cells()[1].containsAll(listOf("财务管理", "用章管理", "律所公告")))

        main.tap("计算器")
        assertEquals(CalculatorHomeActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // A tap also logs a statistics request, seen here in the server's request list.
        assertTrue(StandIn.server.requests.contains("POST /statistics/function_data"))
        main.tap("律所公告")
        assertEquals(LawFirmNoticeListActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        // Without customer or finance rights nor an organisation, those cells are not listed.
        listOf("ORG_CUSTOMER", "PRINCIPAL_CUSTOMER", "PARTICIPANT_CUSTOMER", "FD_AGREEMENT", "FD_TICKETING",
            "FD_RECEICABLES", "FD_EXPEND", "FD_SEAL").forEach { PermissionProvider.get().update(it, false) }
        SessionProvider.get().update("organization_id", "")
        // A new activity is opened so the grid is built again under the changed rights and the
        // blank organization.
        val limited = openTools()
        assertEquals(listOf("大数据", "计算器", "文字识别", "计时列表", "项目任务"), limited.cells()[0].dropLast(1))
        // The business card cell stays the last one in the first group whatever the rights are.
        assertEquals(main.cells()[0].last(), limited.cells()[0].last())
        assertEquals(listOf("审批", "用章申请", "收款登记", "发票申请", "支出登记", "律所公告", "律所概览", "操作手册", "案件合作"), limited.cells()[1])
    }
}
