/*
 * Opens the receipt picker for project 5002 with nothing pre-checked and checks the two receipts
 * it lists. It then checks the second receipt and confirms that only that one is returned. Rows
 * are laid out through cells(), and the result extras are read whatever their key.
 */
package com.sysator.cicada.tools.finance.invoice.associated

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.tools.finance.cells
import com.sysator.cicada.tools.finance.invoice.AssociatedReceiptsBean
import com.sysator.cicada.tools.finance.signInLegacyFirm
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
class AssociatedReceiptsActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
        signInLegacyFirm()
    }

    @Test
    fun listsTheProjectReceiptsAndReturnsTheCheckedOnes() {
        val activity = Robolectric.buildActivity(AssociatedReceiptsActivity::class.java,
            AssociatedReceiptsActivity.getIntent(RuntimeEnvironment.getApplication(), "5002", null, arrayListOf())).setup().get()
        StandIn.idle()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // A receipt with no payer shows 无 in place of a name, as the second row does.
        assertEquals(listOf("金额：1,500.00元 付款方：李四", "金额：2,500.00元 付款方：无"), list.cells(R.id.txtName).map { "${it.text(R.id.txtName)} ${it.text(R.id.txtSource)}" })
        // Tapping the second row checks it. tap waits 500 ms first so the click is not dropped.
        list.cells(R.id.txtName)[1].tap()
        activity.findViewById<View>(R.id.iftActionRight).tap()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // Every extra key is read as a receipt list, so the key's name does not matter. Only 6702,
        // from the tapped row, comes back; the untapped first receipt is left out.
        assertEquals(listOf("6702"), shadowOf(activity).resultIntent.extras!!.keySet().flatMap {
            shadowOf(activity).resultIntent.getParcelableArrayListExtra<AssociatedReceiptsBean>(it)!!.map { b -> b.id } })
    }
}
