/*
 * Presenter for the contact chooser that only passes its view and module to BasePresenterImpl.
 */
package com.sysator.cicada.tools.customer.contacts.list

import com.sysator.cicada.base.mvp.BasePresenterImpl

class ChoiceContactsPresenter(view: ChoiceContactsContract.View, module: ChoiceContactsContract.Module)
    : BasePresenterImpl<ChoiceContactsContract.View, ChoiceContactsContract.Module>(view, module)
    , ChoiceContactsContract.Presenter {
    /**
     * Left empty because this screen takes all its data from the intent.
     */
    override fun subscribe() {
    }
}
