/*
 * Connects the contact edit screen to its module for three requests: adding a contact, editing one
 * and checking whether the user has an organization. Each request builds a subscriber tied to the
 * view, registers it with addDisposable and then passes it to the matching module call. The result
 * is reported back through showAddState, showEditState or showGroup. Calling subscribe starts the
 * organization check straight away.
 */
package com.sysator.cicada.tools.contact.edit

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.AddContactResultBean
import com.sysator.cicada.bean.ContactBean

class ContactEditPresenter(view: ContactEditContract.View, module: ContactEditContract.Module) :
        BasePresenterImpl<ContactEditContract.View, ContactEditContract.Module>(view, module), ContactEditContract.Presenter {

    override fun subscribe() {
        hasOrg()
    }

    override fun addContact(contactBean: ContactBean) {
        val subscriber = object : DisposableSubscriberAdapter<AddContactResultBean>(view) {
            // The content of the returned bean is ignored: any emission counts as success.
            override fun onNext(data: AddContactResultBean) {
                view.showAddState(true)
            }

            // Runs the base handling first and then reports failure to the view.
            override fun onError(t: Throwable) {
                super.onError(t)
                view.showAddState(false)
            }
        }
        // The subscriber is registered before the request starts, so it is tracked for its whole
        // life.
        addDisposable(subscriber)
        module.addContact(contactBean, subscriber)
    }

    override fun editContact(contactBean: ContactBean, avatarUrl: String?) {
        val subscriber = object : DisposableSubscriberAdapter<Boolean>(view) {
            override fun onNext(data: Boolean) {
                // The Boolean from the module is passed on as is, so a false result is shown the
                // same way as an error.
                view.showEditState(data)
            }

            override fun onError(t: Throwable) {
                super.onError(t)
                view.showEditState(false)
            }
        }
        addDisposable(subscriber)
        module.editContact(contactBean, subscriber)
    }

    override fun hasOrg() {
        // This subscriber has no onError override, so a failed check never calls showGroup here.
        val subscriber = object : DisposableSubscriberAdapter<Boolean>(view, false) {
            override fun onNext(data: Boolean) {
                view.showGroup(data)
            }
        }
        addDisposable(subscriber)
        module.hasOrg(subscriber)
    }
}
