/*
 * Builds the network requests behind the high-seas customer screen, using one ToolsService created
 * through ServiceFactory when the module is constructed. The list request turns a
 * RequestCustomerBean into a flat query map, and the filter request joins two tag-list calls into
 * one stream. Each chain applies RetryFilterFun, maps the response through HttpBodyFun and
 * composes SchedulersTransformer. It then subscribes the caller's subscriber, so results, errors
 * and disposal all go to that caller.
 */
package com.sysator.cicada.tools.customer.lists.highseas

import com.sysator.cicada.bean.NormalFilter
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ToolsService
import com.sysator.cicada.tools.customer.RequestCustomerBean
import com.sysator.cicada.tools.customer.ResponseCustomerBean
import com.sysator.cicada.tools.finance.single.SingleItemBean

import io.reactivex.Flowable
import io.reactivex.subscribers.DisposableSubscriber

class HighSeasCustomerModule : HighSeasCustomerContract.Module {
    override fun requestGetCustomerList(requestCustomerBean: RequestCustomerBean, subscriber: DisposableSubscriber<ResponseCustomerBean>) {
        // Dates are sent with every dot turned into a dash, so "1.2.3" becomes "1-2-3", and an
        // empty date stays empty. page_size is always sent as 20, whatever pageSize the bean
        // holds.
        service.requestGeHighSeasCustomerList(hashMapOf(
                "keyword" to requestCustomerBean.keyword,
                "time_type" to requestCustomerBean.timeType,
                "start_date" to requestCustomerBean.startDate.replace(".", "-"),
                "end_date" to requestCustomerBean.endDate.replace(".", "-"),
                "status_ids" to requestCustomerBean.statusId,
                "label_ids" to requestCustomerBean.labelId,
                "search_user_ids" to requestCustomerBean.searchUserIds,
                "page" to requestCustomerBean.page,
                "page_size" to 20))
                .retryWhen(RetryFilterFun())
                .map<ResponseCustomerBean>(HttpBodyFun<ResponseCustomerBean>())
                .compose<ResponseCustomerBean>(SchedulersTransformer<ResponseCustomerBean>())
                .subscribe(subscriber)
    }

    override fun getFilter(subscriber: DisposableSubscriber<ArrayList<NormalFilter>>) {
        // Argument 2 fetches the customer status options. A null body fails this branch at the !!
        // with a NullPointerException, which reaches the subscriber's onError through the joined
        // stream.
        val customerStatus = service.requestTagDevelopOrSigningStateOrList(2)
                .retryWhen(RetryFilterFun())
                .map<ArrayList<SingleItemBean>>(HttpBodyFun())
                .flatMap { singleItemBeen ->
                    val beanList = ArrayList<NormalFilter>()
                    for (bean in singleItemBeen!!) {
                        // Disabled statuses are dropped so they can't be offered as a filter
                        // choice.
                        if (bean.isDisable) {
                            continue
                        }
                        beanList.add(NormalFilter(bean.id, bean.name))
                    }
                    Flowable.just(beanList)
                }
        val customerLabel = service.requestTagDevelopOrSigningStateOrList(1)
                .retryWhen(RetryFilterFun())
                .map<ArrayList<SingleItemBean>>(HttpBodyFun())
                .flatMap { singleItemBeen ->
                    val beanList = ArrayList<NormalFilter>()
                    // Unlike the status branch, labels keep every item, including disabled ones.
                    for (bean in singleItemBeen!!) {
                        beanList.add(NormalFilter(bean.id, bean.name))
                    }
                    Flowable.just(beanList)
                }
        // The subscriber gets two onNext calls, one per list, always status first, then labels.
        // The presenter uses this to fill its last two filter columns.
        Flowable.concatArrayEager(customerStatus, customerLabel)
                .compose<ArrayList<NormalFilter>>(SchedulersTransformer())
                .subscribe(subscriber)
    }

    /**
     * Assigned once in init and shared by both requests.
     */
    private val service: ToolsService

    init {
        service = ServiceFactory.create<ToolsService>(ToolsService::class.java)
    }
}
