/*
 * Groups the View, Module and Presenter contracts, none of which adds a member to its base
 * interface.
 */
package com.sysator.cicada.tools.customer.search.allresult

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView

interface AllResultContract {
    interface View : BaseView

    interface Module : BaseModule

    interface Presenter : BasePresenter
}
