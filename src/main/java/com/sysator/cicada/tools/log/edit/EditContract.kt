/*
 * Defines the three roles for adding or editing a log: the presenter's onCommit calls the module's
 * commitLog, and a successful result reaches the view through showEditSuccess.
 */
package com.sysator.cicada.tools.log.edit

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView

import io.reactivex.subscribers.DisposableSubscriber

interface EditContract {
    interface View : BaseView {
        fun showEditSuccess()
    }

    interface Module : BaseModule {
        fun commitLog(id: String?, content: String, date: String, merge: Boolean = true, subscriber: DisposableSubscriber<Boolean>)
    }

    interface Presenter : BasePresenter {
        fun onCommit(content: String, merge: Boolean)
    }
}
