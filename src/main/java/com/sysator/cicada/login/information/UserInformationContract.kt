/*
 * Declares the view, presenter and module contracts for the first-login information screen, where
 * a user requests a registration code, registers an account or completes a profile. The presenter
 * turns view input into module calls. The module answers through the subscriber it is handed: a
 * Boolean for code and profile requests, and a TokenBean for registration.
 */
package com.sysator.cicada.login.information

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.TokenBean

import io.reactivex.subscribers.DisposableSubscriber

interface UserInformationContract {
    interface View : BaseView {
        fun showGetCodeSuccess()
        /**
         * showContent defaults to an empty string but is nullable.
         */
        fun showRegisterFailure(loginByPassword: Boolean, showContent: String? = "")

        fun openHome()
        fun openVisitor()

        fun skipMain()
        fun skipToVisitor()
    }
    interface Presenter : BasePresenter {
        fun onGetCode(phone: String)
        fun onPostUserInformation(tokenBean: TokenBean, username:String, organization: String, password: String)
        fun onRegisterAccount(username: String, identification: String, organization: String, phone:String, verification:String)
    }
    interface Module : BaseModule {
        fun getCode(code: String, phone: String, subscriber: DisposableSubscriber<Boolean>)
        fun registerAccount(hashMapOf: HashMap<String, String>, subscriber: DisposableSubscriberAdapter<TokenBean>)
        fun postUserInformation(tokenBean: TokenBean, username:String, organization: String, password: String,
                                subscriber: DisposableSubscriber<Boolean>)
    }
}
