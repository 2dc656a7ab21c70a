/*
 * Retry button handler: restores the content status (-3), then has the presenter refresh the
 * customer list.
 */
package com.sysator.cicada.tools.customer.lists.contracted

import android.view.View

internal class RetryClickAction(private val provider: StatusWrapperProvider)
    : (View) -> Unit {

    override fun invoke(it: View) {
        provider.activity.showStatusIf(-3, false)
        provider.activity.presenter.onRefreshCustomerList()
    }

}
