/*
 * Opens the receipt detail for record 6701 and checks its amount header. It then follows the
 * action menu's 重新提交 entry and checks the started intent: it must target ReceiptEditActivity and
 * carry a ReceiptBean under receipt, with project 5002 and amount 1500.00.
 */
package com.sysator.cicada.tools.finance.receipt.detail

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.main.tapPopupItem
import com.sysator.cicada.tools.finance.cells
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
import com.sysator.cicada.base.permission.PermissionTransformer
import com.sysator.cicada.tools.finance.receipt.create.ReceiptEditActivity
import com.sysator.cicada.tools.finance.receipt.ReceiptBean
import io.reactivex.Flowable

@RunWith(RobolectricTestRunner::class)
class ReceiptDetailActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
        signInLegacyFirm()
    }

    @Test
    fun receivedPaymentShowsItsDetailAndOpensTheResubmitForm() {
        // Before the screen is built, one value is pushed through a PermissionTransformer made
        // with 5002, which is the same id as the receipt's project. blockingFirst waits for that
        // stream to emit, so the transformer's work is done before the activity opens.
        Flowable.just(1).compose(PermissionTransformer("5002")).blockingFirst()
        val activity = Robolectric.buildActivity(ReceiptDetailActivity::class.java, ReceiptDetailActivity.getIntent(RuntimeEnvironment.getApplication(), "6701")).setup().get()
        StandIn.idle()
        val header = activity.findViewById<RecyclerView>(R.id.recyclerView).cells(R.id.txtAmountValue).single()
        // The amount is shown with two decimals and the 元 suffix.
        assertEquals("1500.00元", header.text(R.id.txtAmountValue))

        activity.findViewById<View>(R.id.iftActionRight).tap()
        StandIn.idle(1)
        tapPopupItem("重新提交")
        // 重新提交 starts the form for a result, so the request is read from
        // nextStartedActivityForResult rather than nextStartedActivity.
        val form = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(ReceiptEditActivity::class.java.name, form.component!!.className)
        assertEquals("5002 1500.00", form.getParcelableExtra<ReceiptBean>("receipt")!!.run { "$projectId $incomeMoney" })
    }
}
