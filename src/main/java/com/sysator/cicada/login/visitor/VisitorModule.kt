/*
 * Runs the three visitor requests through AccountService. Each request is retried through
 * RetryFilterFun, mapped to a result, moved onto threads by SchedulersTransformer and delivered to
 * the caller's subscriber. refresh and book reduce the response to a Boolean built from its code,
 * while checkUserClient extracts a Client body. checkUserClient and book read the user id from the
 * session at the moment of the call, so a login change between calls is picked up.
 */
package com.sysator.cicada.login.visitor

import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.HttpCodeBooleanFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.AccountService
import io.reactivex.subscribers.DisposableSubscriber

class VisitorModule : VisitorContract.Module {

    /**
     * One service instance is created per module and shared by all three requests.
     */
    private val service = ServiceFactory.create(AccountService::class.java)

    override fun refresh(subscriber: DisposableSubscriber<Boolean>) {
        service.getUserMessage()
                .retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun checkUserClient(subscriber: DisposableSubscriber<Client>) {
        service.checkUserClient(SessionProvider.get().userId)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun<Client>())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun book(subscriber: DisposableSubscriber<Boolean>) {
        // The booking request body carries a single user_id entry.
        val params = hashMapOf<String, Any>("user_id" to SessionProvider.get().userId)
        service.book(params)
                .retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }
}
