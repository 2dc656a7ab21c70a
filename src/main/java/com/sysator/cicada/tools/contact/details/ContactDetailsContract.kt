/*
 * Declares the contract for the contact details screen. The presenter asks the module to load or
 * delete a contact by id, the module reports back through the given subscriber, and the presenter
 * hands those results to the view.
 */
package com.sysator.cicada.tools.contact.details

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.ContactBean

import io.reactivex.subscribers.DisposableSubscriber

interface ContactDetailsContract {
    interface Module : BaseModule {
        fun getContactDetails(id: String, subscriber: DisposableSubscriber<ContactBean>)
        fun deleteContact(id: String, subscriber: DisposableSubscriber<Boolean>)
    }

    interface Presenter : BasePresenter {
        fun onGetContactDetails(id: String)
        fun onDeleteContact(id: String)
    }

    interface View : BaseView {
        fun showContactDetails(data:ContactBean)
        fun showContactDelete(delete:Boolean)
    }
}
