/*
 * Checks the finance overview fragment of project 5001 against the records in the server
 * collections, and checks that a member missing one permission loses one section. The test removes
 * a permission from member 2001 and loads the permissions through PermissionTransformer. It then
 * hosts the fragment in a bare AppCompatActivity and reads its summary texts and section
 * visibility. The permission edit has to come before the transformer runs, and both come before
 * the fragment is built.
 */
package com.sysator.cicada.tools.finance

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.base.permission.PermissionTransformer
import com.sysator.cicada.bean.ProjectDetailBean
import com.sysator.cicada.tools.finance.list.FinanceListActivity
import io.reactivex.Flowable
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FinanceOverviewFragmentTest {

    @Before
    fun setUp() {
        StandIn.start()
        signInLegacyFirm()
    }

    @Test
    fun overviewSumsTheProjectRecordsAndShowsOnlyReadableSections() {
        @Suppress("UNCHECKED_CAST")
        (StandIn.server.collections["members"]!!.first { it["id"] == "2001" }["projectPermissions"] as MutableList<String>).remove("EXPEND")
        // blockingFirst finishes the permission load before the fragment is created, so the
        // fragment sees the reduced set.
        Flowable.just(1).compose(PermissionTransformer("5001")).blockingFirst()
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = FinanceOverviewFragment.newInstance(ProjectDetailBean().apply { id = "5001" }, "5001")
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        StandIn.idle()
        val view = fragment.requireView()
        // Due is contract amount less amount received: 60,000.00 − 0.00 = 60,000.00. The two
        // counts follow: 2 contracts and 0 stamps.
        assertEquals("¥ 60,000.00 ¥ 0.00 ¥ 60,000.00 2 0", listOf(R.id.txtContractAmountValue, R.id.txtAmountReceivedValue, R.id.txtDueInValue,
            R.id.txtContractCount, R.id.txtStampCount).joinToString(" ") { view.text(it) })
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE), listOf(R.id.bgView, R.id.layoutContract, R.id.layoutPay).map { view.findViewById<View>(it).visibility })
        // tap waits 500 ms before clicking, so singleClick does not drop the click, which opens
        // FinanceListActivity for a result.
        view.findViewById<View>(R.id.layoutContract).tap()
        val list = shadowOf(host).nextStartedActivityForResult.intent
        assertEquals(FinanceListActivity::class.java.name, list.component!!.className)
    }
}
