/*
 * Declares the view, module and presenter roles for adding, editing and deleting a customer
 * contact. The presenter calls a module request, the module reports a Boolean through the given
 * subscriber, and the presenter then calls the matching view response.
 */
package com.sysator.cicada.tools.customer.contacts.createoredit

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.tools.customer.ContactsInfoBean
import io.reactivex.subscribers.DisposableSubscriber

interface CreateOrEditContactsContract {
    interface View : BaseView {
        fun responseAddContract()
        fun responseEditContract()
        fun responseDeleteContract()
    }

    interface Module : BaseModule {
        fun requestAddContract(contactsInfoBean: ContactsInfoBean, subscriber: DisposableSubscriber<Boolean>)
        fun requestEditContract(contactsInfoBean: ContactsInfoBean, subscriber: DisposableSubscriber<Boolean>)
        /**
         * Delete takes only the contact id, while add and edit take the whole bean.
         */
        fun requestDeleteContract(contactId: String, subscriber: DisposableSubscriber<Boolean>)
    }

    interface Presenter : BasePresenter {
        fun addContract(contactsInfoBean: ContactsInfoBean)
        fun editContract(contactsInfoBean: ContactsInfoBean)
        fun deleteContract(contactId: String)
    }
}
