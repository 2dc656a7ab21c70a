/*
 * Makes the login network calls through AccountService. A token request sends a Basic client
 * header built once per instance. Each request retries as RetryFilterFun allows, is unwrapped and
 * is delivered on the threads that SchedulersTransformer chooses.
 */
package com.sysator.cicada.login

import android.util.Base64
import com.sysator.cicada.bean.TokenBean
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.HttpCodeBooleanFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.AccountService

import io.reactivex.subscribers.DisposableSubscriber

class LoginModule : LoginContract.Module {

    private val service = ServiceFactory.create(AccountService::class.java)

    /**
     * Client credentials for the token endpoint, built as RefreshTokenInterceptor builds them.
     */
    private val auth = "Basic " + Base64.encodeToString("app:CLIENT_SECRET".toByteArray(), Base64.NO_WRAP)

    /**
     * The area code is not sent.
     */
    override fun getCode(areaCode: String, phone: String, subscriber: DisposableSubscriber<Boolean>) {
        // HttpCodeBooleanFun reduces the response to a Boolean for the subscriber.
        service.getCode(phone)
                .retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun loginByCaptchaV2(phone: String, code: String, subscriber: DisposableSubscriber<TokenBean>) {
        // Arguments go in the order the service expects: client header, code, then phone.
        service.loginByCaptchaV2(auth, code, phone)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun loginByPasswordV2(areaCode: String, phone: String, password: String, subscriber: DisposableSubscriber<TokenBean>) {
        // The area code is ignored here too; only the client header, password and phone are sent.
        service.loginByPasswordV2(auth, password, phone)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }
}
