/*
 * Loads the details of the contact it was created with as soon as it is subscribed, and deletes
 * contacts on request, forwarding each outcome to the view. Each subscriber is registered with
 * addDisposable before the module call starts the request.
 */
package com.sysator.cicada.tools.contact.details

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.ContactBean

class ContactDetailsPresenter(view: ContactDetailsContract.View, module: ContactDetailsContract.Module,
                              private val contact:ContactBean) :
        BasePresenterImpl<ContactDetailsContract.View, ContactDetailsContract.Module>
        (view, module), ContactDetailsContract.Presenter {

    override fun subscribe() {
        onGetContactDetails(contact.id)
    }

    override fun onGetContactDetails(id:String) {
        val subscriber = object : DisposableSubscriberAdapter<ContactBean>(view) {
            override fun onNext(data: ContactBean) {
                // The fetched bean is given the index of the contact passed in, so the view
                // receives the same index the screen was opened with.
                data.index = contact.index
                view.showContactDetails(data)
            }
        }
        addDisposable(subscriber)
        module.getContactDetails(id, subscriber)
    }

    override fun onDeleteContact(id: String) {
        val subscriber = object : DisposableSubscriberAdapter<Boolean>(view) {
            override fun onNext(data: Boolean) {
                view.showContactDelete(data)
            }

            override fun onError(t: Throwable) {
                // After the base error handling runs, the failure is also reported to the view as
                // a false delete result.
                super.onError(t)
                view.showContactDelete(false)
            }
        }
        addDisposable(subscriber)
        module.deleteContact(id, subscriber)
    }
}
