/*
 * Presenter for the account screen, holding the phone number it was given.
 */
package com.sysator.cicada.personal.account

import com.sysator.cicada.base.mvp.BasePresenterImpl

class AccountAndSafetyPresenter(view: AccountAndSafetyContract.View
,module: AccountAndSafetyContract.Module
,val phone: String)
    : BasePresenterImpl<AccountAndSafetyContract.View, AccountAndSafetyContract.Module>(view, module),AccountAndSafetyContract.Presenter  {
    override fun subscribe() {
        // Reports a set password straight to the view, without calling the module's password
        // check.
        getView().showPasswordStatus(true)
    }

}
