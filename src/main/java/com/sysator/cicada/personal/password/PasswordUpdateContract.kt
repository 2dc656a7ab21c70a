/*
 * Declares the three roles of the SMS-code password change: the presenter asks the module for
 * network work, and the module reports through a Boolean DisposableSubscriber that the presenter
 * turns into view calls.
 */
package com.sysator.cicada.personal.password

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView

import io.reactivex.subscribers.DisposableSubscriber

interface PasswordUpdateContract {

    interface View : BaseView {
        fun showPhoneNumber(code: String, phone: String)
        fun showCodeError(msg: String)
        /**
         * Receives either the countdown text or, once the countdown ends or fails, the idle label.
         */
        fun showTimer(msg: CharSequence)
        fun showUpdateSuccess(aBoolean: Boolean)
    }

    interface Module : BaseModule {
        fun getCode(phone: String, subscriber: DisposableSubscriber<Boolean>)
        fun updatePassword(code: String, password: String, repeatPassword: String, subscriber: DisposableSubscriber<Boolean>)
    }

    interface Presenter : BasePresenter {
        fun onGetCode()
        fun onUpdatePassword(code: String, password: String, repeatPassword: String)
    }
}
