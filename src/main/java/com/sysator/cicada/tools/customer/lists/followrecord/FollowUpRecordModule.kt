/*
 * Turns ToolsService calls into RxJava Flowable pipelines for the follow-up record screen. Every
 * request follows the same chain: retryWhen with RetryFilterFun, map through HttpBodyFun, compose
 * with SchedulersTransformer, then subscribe the caller's subscriber. Because the subscription
 * goes to the caller's subscriber, the presenter that built that subscriber is responsible for
 * disposing it. Filter loading adds one extra step that converts the service items into
 * NormalFilter entries.
 */
package com.sysator.cicada.tools.customer.lists.followrecord

import com.sysator.cicada.bean.NormalFilter
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ToolsService
import com.sysator.cicada.tools.customer.RecordInfo
import com.sysator.cicada.tools.customer.RequestCustomerBean
import com.sysator.cicada.tools.customer.ResponseRecordInfo

import io.reactivex.Flowable
import io.reactivex.subscribers.DisposableSubscriber

class FollowUpRecordModule : FollowUpRecordContract.Module {
    /**
     * A single service instance is created per module and shared by all three requests.
     */
    private val service = ServiceFactory.create(ToolsService::class.java)
    
    override fun getFilter(subscriber: DisposableSubscriber<ArrayList<NormalFilter>>) {
        // The filter request passes the fixed argument 1 to the service.
        service.requestTagDevelopOrSigningStateOrList(1)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .flatMap {
                    
                    // Only each item's id and name are copied into NormalFilter, and the list
                    // keeps the service's order.
                    val data = ArrayList<NormalFilter>()
                    for (bean in it) {
                        
                        data.add(NormalFilter(bean.id, bean.name))
                    }
                    
                    // Flowable.just emits the whole converted list as one item, so the
                    // subscriber's onNext runs once per response.
                    Flowable.just(data)
                }
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun requestGetCustomerList(requestCustomerBean: RequestCustomerBean, subscriber: DisposableSubscriber<ResponseRecordInfo>) {
        // The dates get each '.' replaced with '-', so a value shaped like yyyy.MM.dd is sent as
        // yyyy-MM-dd. Only the first labelId is sent, and an empty list becomes an empty string.
        // searchUserIds goes into the map as the list object itself.
        service.requestFollowUpRecord(

                hashMapOf(
                        "start_date" to requestCustomerBean.startDate.replace(".","-"),
                        "end_date" to requestCustomerBean.endDate.replace(".","-"),
                        "keyword" to requestCustomerBean.keyword,
                        "label_id" to if (requestCustomerBean.labelId.isNotEmpty()) requestCustomerBean.labelId[0] else "",
                        "customer_type" to requestCustomerBean.customerType,
                        "search_user_ids" to requestCustomerBean.searchUserIds,
                        "page" to requestCustomerBean.page,
                        "page_size" to requestCustomerBean.pageSize
                ))
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    /**
     * The subscriber receives the RecordInfo produced by HttpBodyFun from the delete response.
     */
    override fun requestDeleteComment(id: String, subscriber: DisposableSubscriber<RecordInfo>) {
        service.requestDeleteComment(id)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }
}
