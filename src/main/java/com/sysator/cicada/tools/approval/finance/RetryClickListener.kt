/*
 * Retry button handler: puts the activity back into the blank status -3, then asks its presenter
 * to subscribe again.
 */
package com.sysator.cicada.tools.approval.finance

import android.view.View

internal class RetryClickListener(private val activity: FinanceApprovalContentActivity) : (View) -> Unit {
    override fun invoke(v: View) {
        activity.showStatus(-3)
        activity.presenter.subscribe()
    }

}
