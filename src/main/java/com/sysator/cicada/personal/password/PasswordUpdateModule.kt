/*
 * Sends the account-service requests behind the password screen. Both methods build the same
 * chain. They pass RetryFilterFun to retryWhen, map the response to a Boolean with
 * HttpCodeBooleanFun, apply SchedulersTransformer, and hand the result to the caller's subscriber.
 */
package com.sysator.cicada.personal.password

import com.sysator.cicada.http.HttpCodeBooleanFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.AccountService

import io.reactivex.subscribers.DisposableSubscriber

class PasswordUpdateModule : PasswordUpdateContract.Module {
    /**
     * A single AccountService from ServiceFactory serves both requests.
     */
    private val service = ServiceFactory.create(AccountService::class.java)

    override fun getCode(phone: String, subscriber: DisposableSubscriber<Boolean>) {
        service.getCodeForPassword(phone)
        .retryWhen(RetryFilterFun())
        .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun updatePassword(code: String, password: String, repeatPassword: String, subscriber: DisposableSubscriber<Boolean>) {
        val params: HashMap<String, Any> = hashMapOf()
        params.put("ver_code", code)
        params.put("password", password)
        // retryWhen sits before map, so retried errors never reach HttpCodeBooleanFun; only the
        // response that gets through is converted.
        service.updatePassword(params)
                .retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }
}
