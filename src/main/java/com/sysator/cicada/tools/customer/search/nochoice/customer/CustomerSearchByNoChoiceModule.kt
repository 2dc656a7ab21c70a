/*
 * Fetches one page of customers for the search screen: it turns a RequestCustomerBean into a flat
 * parameter map, chooses one of three ToolsService list endpoints from customerType and
 * memberType, and pushes the reply through HttpBodyFun and SchedulersTransformer into the caller's
 * subscriber. Nothing is returned, so every result reaches the caller only through that
 * subscriber. The only state is the service proxy, built once per module and shared by every
 * request.
 */
package com.sysator.cicada.tools.customer.search.nochoice.customer

import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ToolsService
import com.sysator.cicada.tools.customer.RequestCustomerBean
import com.sysator.cicada.tools.customer.ResponseCustomerBean

import io.reactivex.subscribers.DisposableSubscriber

class CustomerSearchByNoChoiceModule : CustomerSearchByNoChoiceContract.Module {

    /**
     * Built when the module is constructed, so every requestGetCustomerList call on this instance
     * goes through the same service object.
     */
    private val service: ToolsService = ServiceFactory.create(ToolsService::class.java)

    /**
     * Each branch below builds an identical map of nine keys and only the endpoint differs, so a
     * new request field has to be added to all four maps or some member types will be sent without
     * it.
     */
    override fun requestGetCustomerList(
        requestCustomerBean: RequestCustomerBean,
        subscriber: DisposableSubscriber<ResponseCustomerBean>
    ) {
        // customerType "1" always goes to the principal list whatever memberType says; for example
        // customerType "1" with memberType "3" still calls requestGetPrincipalCustomerList, not
        // the team list.
        val customerList = if (requestCustomerBean.customerType == "1") {
            // Dates are sent with every dot turned into a hyphen, so 1.2.3 becomes 1-2-3, while
            // the empty strings the presenter uses for no date stay empty.
            service.requestGetPrincipalCustomerList(
                hashMapOf(
                    "customer_type" to requestCustomerBean.customerType,
                    "keyword" to requestCustomerBean.keyword,
                    "time_type" to requestCustomerBean.timeType,
                    "start_date" to requestCustomerBean.startDate.replace(".", "-"),
                    "end_date" to requestCustomerBean.endDate.replace(".", "-"),
                    "status_id" to requestCustomerBean.statusId,
                    "label_id" to requestCustomerBean.labelId,
                    "page" to requestCustomerBean.page,
                    "page_size" to requestCustomerBean.pageSize
                )
            )

        } else {
            //客户类型：非1
            when {
                // memberType is matched by plain string equality, so null, "01" or any value other
                // than "1", "2" and "3" falls through to the principal list in the else branch.
                requestCustomerBean.memberType == "1" -> {
                    //成员类型：1代表负责人
                    service.requestGetPrincipalCustomerList(
                        hashMapOf(
                            "customer_type" to requestCustomerBean.customerType,
                            "keyword" to requestCustomerBean.keyword,
                            "time_type" to requestCustomerBean.timeType,
                            "start_date" to requestCustomerBean.startDate.replace(".", "-"),
                            "end_date" to requestCustomerBean.endDate.replace(".", "-"),
                            "status_id" to requestCustomerBean.statusId,
                            "label_id" to requestCustomerBean.labelId,
                            "page" to requestCustomerBean.page,
                            "page_size" to requestCustomerBean.pageSize
                        )
                    )
                }
                requestCustomerBean.memberType == "2" -> {
                    //成员类型：2代表协作者
                    service.requestGetParticipantCustomerList(
                        hashMapOf(
                            "customer_type" to requestCustomerBean.customerType,
                            "keyword" to requestCustomerBean.keyword,
                            "time_type" to requestCustomerBean.timeType,
                            "start_date" to requestCustomerBean.startDate.replace(".", "-"),
                            "end_date" to requestCustomerBean.endDate.replace(".", "-"),
                            "status_id" to requestCustomerBean.statusId,
                            "label_id" to requestCustomerBean.labelId,
                            "page" to requestCustomerBean.page,
                            "page_size" to requestCustomerBean.pageSize
                        )
                    )
                }
                requestCustomerBean.memberType == "3" -> {
                    //成员类型：3代表团队
                    service.requestGetTeamCustomerList(
                        hashMapOf(
                            "customer_type" to requestCustomerBean.customerType,
                            "keyword" to requestCustomerBean.keyword,
                            "time_type" to requestCustomerBean.timeType,
                            "start_date" to requestCustomerBean.startDate.replace(".", "-"),
                            "end_date" to requestCustomerBean.endDate.replace(".", "-"),
                            "status_id" to requestCustomerBean.statusId,
                            "label_id" to requestCustomerBean.labelId,
                            "page" to requestCustomerBean.page,
                            "page_size" to requestCustomerBean.pageSize
                        )
                    )
                }
                else -> {
                    //默认负责人
                    service.requestGetPrincipalCustomerList(
                        hashMapOf(
                            "customer_type" to requestCustomerBean.customerType,
                            "keyword" to requestCustomerBean.keyword,
                            "time_type" to requestCustomerBean.timeType,
                            "start_date" to requestCustomerBean.startDate.replace(".", "-"),
                            "end_date" to requestCustomerBean.endDate.replace(".", "-"),
                            "status_id" to requestCustomerBean.statusId,
                            "label_id" to requestCustomerBean.labelId,
                            "page" to requestCustomerBean.page,
                            "page_size" to requestCustomerBean.pageSize
                        )
                    )

                }
            }
        }
        // Whichever endpoint was picked, its stream is mapped by HttpBodyFun first and only then
        // given SchedulersTransformer; the caller's subscriber is attached here, and nothing is
        // returned for the caller to hold.
        customerList
            .map(HttpBodyFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }
}
