/*
 * Fetches the current user record: the request is retried via RetryFilterFun, mapped through
 * HttpBodyFun, composed with SchedulersTransformer and delivered to the caller's subscriber.
 */
package com.sysator.cicada.tools.bigdata

import com.sysator.cicada.bean.NetResBean
import com.sysator.cicada.bean.UserBean
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.AccountService
import io.reactivex.subscribers.DisposableSubscriber

class RetrievalHomeModule : RetrievalHomeContract.Module {
    /**
     * Created once per module instance and reused for every request.
     */
    private val service = ServiceFactory.create(AccountService::class.java)
    override fun getHasWeiKePremess(subscriber:DisposableSubscriber<NetResBean<UserBean>>) {
        service.userMessage
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

}
