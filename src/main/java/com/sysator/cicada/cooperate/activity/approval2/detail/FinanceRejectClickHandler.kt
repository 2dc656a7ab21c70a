/*
 * Opens a reject dialog titled with the current finance type's name, or with no name when the type
 * is null. The dialog gets a FinanceRejectCallback bound to the same activity.
 */
package com.sysator.cicada.cooperate.activity.approval2.detail

import android.view.View
import com.sysator.cicada.tools.approval.finance.FinanceContentBean

class FinanceRejectClickHandler(
    private val activity: ApprovalDetailV2Activity,
    private val financeContentBean: FinanceContentBean
) : ((View) -> Unit) {
    override fun invoke(view: View) {
        FinanceRejectDialog.newInstance("驳回${activity.financeType?.typeName ?: ""}").apply {
            this.callback = FinanceRejectCallback(this@FinanceRejectClickHandler.activity)
        }.show(activity.supportFragmentManager, FinanceRejectDialog::class.java.simpleName)
    }

}
