/*
 * Opens the finance list for project 5001 twice: once before the project's permissions are loaded
 * and once after, to check that the create button follows them. Type 1 gives an empty list showing
 * its empty-state row. Type 2 gives the contract list, where the total header, the titles, a row
 * tap and the create button are checked. PermissionTransformer must run between the two opens for
 * the button check to pass.
 */
package com.sysator.cicada.tools.finance.list

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.base.permission.PermissionTransformer
import com.sysator.cicada.bean.ProjectDetailBean
import com.sysator.cicada.tools.finance.cells
import com.sysator.cicada.tools.finance.contract.create.ContractEditActivity
import com.sysator.cicada.tools.finance.contract.detail.ContractDetailActivity
import com.sysator.cicada.tools.finance.signInLegacyFirm
import com.sysator.cicada.tools.finance.tap
import com.sysator.cicada.tools.finance.text
import io.reactivex.Flowable
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FinanceListActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
        signInLegacyFirm()
    }

    @Test
    fun projectListsShowRecordsOpenDetailsAndCreateOnlyWithWritePermission() {
        val project = ProjectDetailBean().apply { id = "5001"; name = "张三诉李四合同纠纷"; lawFirmId = "1001" }
        // Each open builds a fresh activity with the given type and calls StandIn.idle before
        // returning it.
        fun open(type: Int) = Robolectric.buildActivity(FinanceListActivity::class.java,
            FinanceListActivity.getIntent(RuntimeEnvironment.getApplication(), type, project)).setup().get().also { StandIn.idle() }

        // No project permissions loaded yet: an empty stamp list without a way to create one.
        val stamps = open(1)
        // The empty list holds exactly one row, the message cell, so single() passes.
        assertEquals("暂无用章数据", stamps.findViewById<RecyclerView>(R.id.recyclerView).cells(R.id.txtActionMessage).single().text(R.id.txtActionMessage))
        // Without loaded permissions the floating create button is GONE.
        assertEquals(View.GONE, stamps.findViewById<View>(R.id.iftFloatingAction).visibility)

        // The project's permissions, as the project screen loads them.
        Flowable.just(1).compose(PermissionTransformer("5001")).blockingFirst()
        val contracts = open(2)
        val list = contracts.findViewById<RecyclerView>(R.id.recyclerView)
        // The header is the first laid-out child that is itself a TextView, and it holds the
        // summed contract amount.
        assertEquals("合同金额：50,000.00", (list.cells().first { it is TextView } as TextView).text.toString())
        assertEquals(listOf("张三诉李四委托合同", "王五常年顾问合同"), list.cells(R.id.txtTitle).map { it.text(R.id.txtTitle) })
        // Clicking a row opens the contract detail for a result.
        list.cells(R.id.txtTitle).first().performClick()
        assertEquals(ContractDetailActivity::class.java.name, shadowOf(contracts).nextStartedActivityForResult.intent.component!!.className)
        assertEquals(View.VISIBLE, contracts.findViewById<View>(R.id.iftFloatingAction).visibility)
        // tap waits 500 ms so singleClick does not drop this click; the button then opens the
        // contract form for a result.
        contracts.findViewById<View>(R.id.iftFloatingAction).tap()
        assertEquals(ContractEditActivity::class.java.name, shadowOf(contracts).nextStartedActivityForResult.intent.component!!.className)
    }
}
