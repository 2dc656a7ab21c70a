/*
 * Sends the status change to the tools service as a map of operation type, customer ids and chosen
 * status id, then turns the reply into a Boolean for the caller's subscriber.
 */
package com.sysator.cicada.tools.customer.change.todevelop

import com.sysator.cicada.http.HttpCodeBooleanFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ToolsService
import com.sysator.cicada.tools.customer.change.OperationCustomerBean
import io.reactivex.subscribers.DisposableSubscriber

class ChangeToDevelopCustomerModule : ChangeToDevelopCustomerContract.Module {
    private val service = ServiceFactory.create(ToolsService::class.java)

    override fun requestCustomerOperation(
        customerBean: OperationCustomerBean,
        subscriber: DisposableSubscriber<Boolean>
    ) {
        // The stream retries under RetryFilterFun, maps the reply through HttpCodeBooleanFun and
        // applies the shared scheduler transformer before it subscribes, so the caller receives
        // only the Boolean.
        service.requestCustomerOperation(
            hashMapOf<String, Any?>(
                "operation_type" to customerBean.operationType,
                "customer_ids" to customerBean.customerIds,
                "develop_customer_status_id" to customerBean.developCustomerStatusId
            ) as HashMap<String, Any>
        ).retryWhen(RetryFilterFun())
            .map(HttpCodeBooleanFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }
}
