/*
 * Stateless function object that calls the openInputMethod extension on the view it receives.
 */
package com.sysator.cicada.tools.finance.contract.create

import android.view.View
import com.sysator.cicada.openInputMethod

object ContractEditAdapterOnViewHolderCreated8 : (View) -> Unit {
    override fun invoke(it: View) {
        it.openInputMethod()
    }
}
