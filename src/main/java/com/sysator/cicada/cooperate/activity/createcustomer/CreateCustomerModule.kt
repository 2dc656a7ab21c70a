/*
 * Implements the create-customer module over one lazily created ToolsService. Each method builds a
 * single request and retries it through RetryFilterFun. It then unwraps the body with HttpBodyFun,
 * applies SchedulersTransformer and subscribes the caller's adapter. Results and errors therefore
 * reach the caller only through that subscriber, and no state is kept besides the service.
 */
package com.sysator.cicada.cooperate.activity.createcustomer

import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.CheckCustomerExistResponse
import com.sysator.cicada.bean.SysConfigVO
import com.sysator.cicada.cooperate.entity.CreateCustomerResponse
import com.sysator.cicada.http.ApiResponse
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ToolsService
import com.sysator.cicada.tools.customer.CreateCustomerBean

class CreateCustomerModule : CreateCustomerContract.Module {

    /**
     * Built by ServiceFactory on first use and then shared by all three requests.
     */
    private val toolsService: ToolsService by lazy {
        ServiceFactory.create(ToolsService::class.java)
    }

    override fun checkExist(
        createCustomerBean: CreateCustomerBean,
        subscriber: DisposableSubscriberAdapter<CheckCustomerExistResponse>
    ) {
        // Phones are collected in contact order. A contact with a null phone adds an empty string,
        // so two contacts where the second has no phone yield a list of the first phone and "".
        val list = ArrayList<String>()
        createCustomerBean.contactInfos?.forEach {
            list.add(it.contactPhone ?: "")
        }

        toolsService.checkContactExist(hashMapOf<String, Any?>().apply {
            put("customer_name", createCustomerBean.name)
            // contact_infos is sent only when the bean has at least one contact; otherwise the
            // body carries just customer_name and source.
            if (!createCustomerBean.contactInfos.isNullOrEmpty()) {
                put("contact_infos", ArrayList<HashMap<String, String?>>().apply {
                    list.forEach {
                        add(hashMapOf("contact_phone" to it))
                    }
                })
            }
            put("source", 1)
        })
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun createCustomer(
        createCustomerBean: CreateCustomerBean,
        subscriber: DisposableSubscriberAdapter<CreateCustomerResponse>
    ) {
        // The bean itself is the request body. No existence check happens here, because the
        // presenter runs checkExist beforehand.
        toolsService.createCustomer(
            createCustomerBean
        )
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun fetchNewCustomerShareScope(subscriber: DisposableSubscriberAdapter<ApiResponse<SysConfigVO>>) {
        // Requests the configuration entry for this fixed key.
        toolsService.fetchNewCustomerShareScope("FIRM_CUSTOMER_NOTSHARE_ISHIDDEN")
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }
}
