/*
 * Forwards the contact screen's add, edit and delete actions to the module. When the module's
 * subscriber receives a value, the presenter calls the view's matching response method. Each call
 * builds a new DisposableSubscriberAdapter bound to the view, and only onNext is overridden here.
 */
package com.sysator.cicada.tools.customer.contacts.createoredit

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.tools.customer.ContactsInfoBean

class CreateOrEditContactsPresenter(view: CreateOrEditContactsContract.View, module: CreateOrEditContactsContract.Module) :
        BasePresenterImpl<CreateOrEditContactsContract.View, CreateOrEditContactsContract.Module>(view, module), CreateOrEditContactsContract.Presenter {
    override fun addContract(contactsInfoBean: ContactsInfoBean) {
        module.requestAddContract(contactsInfoBean, object : DisposableSubscriberAdapter<Boolean>(view) {
            // The Boolean t is never read: any value that arrives triggers the add response,
            // whether it is true or false.
            override fun onNext(t: Boolean) {
                view.responseAddContract()
            }
        })
    }

    override fun editContract(contactsInfoBean: ContactsInfoBean) {
        module.requestEditContract(contactsInfoBean, object : DisposableSubscriberAdapter<Boolean>(view) {
            override fun onNext(t: Boolean) {
                view.responseEditContract()
            }
        })
    }

    override fun deleteContract(contactId: String) {
        module.requestDeleteContract(contactId, object : DisposableSubscriberAdapter<Boolean>(view) {
            override fun onNext(t: Boolean) {
                view.responseDeleteContract()
            }
        })
    }

    /**
     * Nothing is requested when the presenter starts.
     */
    override fun subscribe() {

    }
}
