/*
 * Declares the account screen's MVP contract: the view shows a password flag, the module fetches
 * it into a caller-supplied subscriber, and the presenter adds nothing.
 */
package com.sysator.cicada.personal.account

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import io.reactivex.subscribers.DisposableSubscriber

interface AccountAndSafetyContract {

    interface View: BaseView {
        fun showPasswordStatus(hasPassword: Boolean)
    }
    interface Module: BaseModule {
        fun getPasswordStatus(phone: String, subscriber: DisposableSubscriber<Boolean>)
    }
    interface Presenter: BasePresenter {

    }
}
