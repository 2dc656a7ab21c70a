/*
 * Declares the contract for the add/edit contact screen. The module sends new or changed contacts,
 * checks whether an organisation exists and fetches upload info, delivering each result to a
 * subscriber. The presenter's editContact also takes an avatar URL that the module's editContact
 * does not, and the view receives boolean outcomes for adding, editing and showing the group.
 */
package com.sysator.cicada.tools.contact.edit

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.AddContactResultBean
import com.sysator.cicada.bean.CallbackBean
import com.sysator.cicada.bean.ContactBean

import io.reactivex.subscribers.DisposableSubscriber

interface ContactEditContract {
    interface Module : BaseModule {
        fun addContact(contactBean: ContactBean, subscriber: DisposableSubscriber<AddContactResultBean>)
        fun editContact(contactBean: ContactBean, subscriber: DisposableSubscriber<Boolean>)
        fun hasOrg(subscriber: DisposableSubscriber<Boolean>)
        fun getUploadImgInfo(id: String, subscriber: DisposableSubscriber<CallbackBean>)
    }

    interface Presenter : BasePresenter {
        fun addContact(contactBean: ContactBean)
        fun editContact(contactBean: ContactBean, avatarUrl: String?)
        fun hasOrg()
    }

    interface View : BaseView {
        fun showAddState(ok: Boolean)
        fun showEditState(ok: Boolean)
        fun showGroup(isShow: Boolean)
    }
}
