/*
 * Defines the contract for the to-do screen: the view redraws its toolbar and child pages for a
 * page mode, and the presenter receives mode toggles and visibility changes.
 */
package com.sysator.cicada.todo

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView

interface TodoContract {
    interface View : BaseView {
        fun changeToolbarUI(pageMode: Int)
    }

    interface Module : BaseModule

    interface Presenter : BasePresenter {
        fun onPageModeChanged()

        fun onHiddenChanged(hidden: Boolean)
    }
}
