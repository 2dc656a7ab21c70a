/*
 * Sends the follow-up record search and the comment deletion through one ToolsService that
 * ServiceFactory creates. Both calls take the same chain: retry filtered by RetryFilterFun, map
 * the response through HttpBodyFun, apply SchedulersTransformer, then pass results and errors to
 * the caller's subscriber. Only the keyword and the page number come from the request bean.
 */
package com.sysator.cicada.tools.customer.search.nochoice.record

import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ToolsService
import com.sysator.cicada.tools.customer.RecordInfo
import com.sysator.cicada.tools.customer.RequestCustomerBean
import com.sysator.cicada.tools.customer.ResponseRecordInfo

import io.reactivex.subscribers.DisposableSubscriber

class SearchFollowUpRecordModule : SearchFollowUpRecordContract.Module {

    /**
     * Created once for each module instance and shared by both request methods.
     */
    private val service = ServiceFactory.create(ToolsService::class.java)

    override fun requestGetCustomerList(requestCustomerBean: RequestCustomerBean, subscriber: DisposableSubscriber<ResponseRecordInfo>) {
        // The date, label and user filters are always sent empty, customer_type is fixed at "0"
        // and each request asks for 10 records. So only keyword and page change between calls.
        service.requestFollowUpRecord(hashMapOf(
                "start_date" to "",
                "end_date" to "",
                "keyword" to requestCustomerBean.keyword,
                "label_id" to "",
                "customer_type" to "0",
                "search_user_ids" to arrayListOf<String>(),
                "page" to requestCustomerBean.page,
                "page_size" to 10))
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    /**
     * The id goes to the service unchecked, and the deleted RecordInfo is handed to the
     * subscriber.
     */
    override fun requestDeleteComment(id: String, subscriber: DisposableSubscriber<RecordInfo>) {
        service.requestDeleteComment(id)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }
}
