/*
 * Declares the View, Presenter and Module roles of the contact chooser; each one is empty.
 */
package com.sysator.cicada.tools.customer.contacts.list

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView

interface ChoiceContactsContract {
    interface View : BaseView {

    }

    interface Presenter : BasePresenter {

    }

    interface Module : BaseModule {

    }
}
