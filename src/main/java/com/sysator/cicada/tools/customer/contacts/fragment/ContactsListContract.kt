/*
 * Declares empty view, module and presenter roles for the contacts list, which add nothing to the
 * base MVP interfaces.
 */
package com.sysator.cicada.tools.customer.contacts.fragment

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView

interface ContactsListContract {

    interface View : BaseView
    interface Module : BaseModule
    interface Presenter : BasePresenter
}
