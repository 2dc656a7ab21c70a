/*
 * Declares the login screen's view, presenter and module roles for code and password login.
 * Results reach the module's subscribers as a Boolean for the code request and as a TokenBean for
 * login.
 */
package com.sysator.cicada.login

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.TokenBean

import io.reactivex.subscribers.DisposableSubscriber

interface LoginContract {
    interface View : BaseView {
        fun showGetCodeSuccess()
        /**
         * The first argument tells the view which login mode failed.
         */
        fun showLoginFailure(loginByPassword: Boolean, showContent: String)
        fun showLoginFailureDialog(code: Int, msg: String)
        fun skipToCompleteInformation(tokenBean: TokenBean)
        fun skipMain()
        fun skipToVisitor()
        fun checkUpgradeInfo(t: TokenBean)
    }

    interface Presenter : BasePresenter {
        fun onGetCode(phone: String)
        /**
         * When useCode is true, the second argument is the code from the phone's message;
         * otherwise it is the password.
         */
        fun loginV2(phone: String, password: String, useCode: Boolean)
    }

    interface Module : BaseModule {
        fun getCode(areaCode: String, phone: String, subscriber: DisposableSubscriber<Boolean>)
        fun loginByCaptchaV2(phone: String, code: String, subscriber: DisposableSubscriber<TokenBean>)
        fun loginByPasswordV2(areaCode: String, phone: String, password: String, subscriber: DisposableSubscriber<TokenBean>)
    }
}
