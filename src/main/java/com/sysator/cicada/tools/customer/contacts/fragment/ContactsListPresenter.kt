/*
 * Presenter linking the contacts list view to its module. subscribe has an empty body, so it
 * starts no loading.
 */
package com.sysator.cicada.tools.customer.contacts.fragment

import com.sysator.cicada.base.mvp.BasePresenterImpl

class ContactsListPresenter(view: ContactsListContract.View, module: ContactsListContract.Module) :
    BasePresenterImpl<ContactsListContract.View, ContactsListContract.Module>(view, module), ContactsListContract.Presenter {

    override fun subscribe() {
    }
}
