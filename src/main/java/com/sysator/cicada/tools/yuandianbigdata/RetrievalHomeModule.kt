/*
 * Builds one reactive request chain per contract method on top of the account, tools and config
 * services, and hands each result to the caller's subscriber. Every chain applies retryWhen with
 * RetryFilterFun, then maps the body through HttpBodyFun or HttpCodeBooleanFun, then composes
 * SchedulersTransformer before subscribing. Because retryWhen sits before the maps, only errors
 * from the request itself reach the retry logic. Exceptions thrown in the later maps go straight
 * to the subscriber's onError.
 */
package com.sysator.cicada.tools.yuandianbigdata

import com.sysator.cicada.base.exception.HttpResultException
import com.sysator.cicada.bean.CurrentCaseNum
import com.sysator.cicada.bean.NetResBean
import com.sysator.cicada.bean.UserBean
import com.sysator.cicada.bean.YuanDianToken
import com.sysator.cicada.bean.YuandianConfigBean
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.HttpCodeBooleanFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.AccountService
import com.sysator.cicada.service.ConfigService
import com.sysator.cicada.service.ToolsService

import io.reactivex.subscribers.DisposableSubscriber

class RetrievalHomeModule : RetrievalHomeContract.Module {
    private val service = ServiceFactory.create(AccountService::class.java)
    private val service1 = ServiceFactory.create(ToolsService::class.java)
    private val configService = ServiceFactory.create(ConfigService::class.java)
    override fun getCurrentCaseNum(subscriber: DisposableSubscriber<ArrayList<CurrentCaseNum>>) {
        // The extra map unwraps data. A null data becomes an HttpResultException carrying the
        // response code and msg, delivered through onError. If code is null as well,
        // response.code!! throws a NullPointerException instead.
        service.currentCaseNum
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map { response ->
                    response.data ?:
                    throw HttpResultException(response.code!!, response.msg)
                }
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun getYuandianToken(subscriber: DisposableSubscriber<YuanDianToken>) {
        service.yuandianToken
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map { response ->
                    response.data ?:
                    throw HttpResultException(response.code!!, response.msg)
                }
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    /**
     * Unlike the two calls above, the NetResBean wrapper is passed on as it is, so the subscriber
     * must check code and data itself.
     */
    override fun getHasWeiKePremess(subscriber: DisposableSubscriber<NetResBean<UserBean>>) {
        service.userMessage
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun requestAuthorize(subscriber: DisposableSubscriber<Boolean>) {
        service1.requestAuthorize()
                .retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    /**
     * There is no null-data check here; the presenter's onNext skips a null result.
     */
    override fun checkYuandianEnable(subscriber: DisposableSubscriber<YuandianConfigBean>) {
        configService.checkYuanDianEnable()
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }
}
