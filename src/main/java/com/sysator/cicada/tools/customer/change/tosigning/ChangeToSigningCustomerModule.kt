/*
 * Backs the signing-change contract with calls on a ToolsService that ServiceFactory builds once
 * per module instance. Each request retries through RetryFilterFun, converts the response, applies
 * SchedulersTransformer and delivers the result to the caller's subscriber.
 */
package com.sysator.cicada.tools.customer.change.tosigning

import com.sysator.cicada.bean.ProjectCreateListBean
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.HttpCodeBooleanFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ToolsService
import com.sysator.cicada.tools.customer.change.OperationCustomerBean
import io.reactivex.subscribers.DisposableSubscriber

class ChangeToSigningCustomerModule : ChangeToSigningCustomerContract.Module {

    private val service = ServiceFactory.create(ToolsService::class.java)

    override fun requestCustomerOperation(
            customerBean: OperationCustomerBean, subscriber: DisposableSubscriber<Boolean>) {
        // The bean's fields are sent under fixed keys. The map is typed Any? and then cast to the
        // service's parameter type, so no entry is removed.
        service.requestCustomerOperation(
                hashMapOf<String, Any?>("operation_type" to customerBean.operationType,
                        "customer_ids" to customerBean.customerIds,
                        "sign_customer_info" to customerBean.signCustomerInfo) as HashMap<String, Any>)
                .retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun loadCaseType(businessType: String, subscriber: DisposableSubscriber<ProjectCreateListBean>) {
        service.loadCaseType().retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

}
