/*
 * Declares the view, module and presenter roles of the customer search screen. None of them adds
 * anything to its base interface.
 */
package com.sysator.cicada.tools.customer.search

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView

interface CustomerSearchContract {

    /** 界面 */
    interface View : BaseView

    /** Module */
    interface Module : BaseModule

    /** Presenter */
    interface Presenter : BasePresenter
}
