/*
 * Wraps the account and tools web services as RxJava request chains for the big-data home screen.
 * Every method follows the same order: build the request, retry through RetryFilterFun, convert
 * the response, apply SchedulersTransformer, then subscribe the caller's subscriber. That
 * subscriber then receives either the result or the error.
 */
package com.sysator.cicada.special_version_bigdata

import com.sysator.cicada.base.exception.HttpResultException
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.CurrentCaseNum
import com.sysator.cicada.bean.NetResBean
import com.sysator.cicada.bean.UserBean
import com.sysator.cicada.bean.YuanDianToken
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.HttpCodeBooleanFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.AccountService
import com.sysator.cicada.service.ToolsService

import io.reactivex.subscribers.DisposableSubscriber

import java.util.ArrayList

class SpecialVersionBigDataHomeModule : SpecialVersionBigDataHomeContract.Module {

    private val service = ServiceFactory.create(AccountService::class.java)
    /**
     * Only requestAuthorize uses this second service; every other method goes through service.
     */
    private val service1 = ServiceFactory.create(ToolsService::class.java)


    override fun getCurrentCaseNum(subscriber: DisposableSubscriber<ArrayList<CurrentCaseNum>>) {
        service.currentCaseNum
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map { yuandianBaseResponse ->
                    yuandianBaseResponse.data
                            ?: throw HttpResultException(yuandianBaseResponse.code!!, yuandianBaseResponse.msg)
                }
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun getYuandianToken(subscriber: DisposableSubscriber<YuanDianToken>) {
        service.yuandianToken
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map { yuandianBaseResponse ->
                    yuandianBaseResponse.data
                            ?: throw HttpResultException(yuandianBaseResponse.code!!, yuandianBaseResponse.msg)
                }
                .compose(SchedulersTransformer())
                .subscribe(subscriber)

    }

    override fun getHasWeiKePremess(subscriber: DisposableSubscriber<NetResBean<UserBean>>) {
        // Unlike the two methods above, this passes on the whole NetResBean, so the subscriber
        // must check its data and code itself.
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

    override fun uploadPageStatistics(functionType : Int,subscriberAdapter: DisposableSubscriberAdapter<Boolean>) {
        // The request parameters hold one entry, function_type, which carries the caller's value
        // unchanged.
        val map = HashMap<String , Any>()
        map["function_type"] = functionType
        service.uploadPageStatistics(map)
                .retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriberAdapter)
    }
}
