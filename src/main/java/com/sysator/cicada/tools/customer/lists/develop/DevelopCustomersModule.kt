/*
 * Issues the network calls behind the develop-customers list through one ToolsService created per
 * module instance. Filter options come from two tag requests that run together and reach a single
 * subscriber as two separate lists, while customer pages come from one of three list endpoints
 * chosen by the request's member type. Both paths retry with RetryFilterFun, map the Retrofit
 * Response through HttpBodyFun, apply SchedulersTransformer and then subscribe the caller's
 * subscriber, so nothing is returned and disposal is up to the caller.
 */
package com.sysator.cicada.tools.customer.lists.develop

import com.sysator.cicada.bean.NormalFilter
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ToolsService
import com.sysator.cicada.tools.customer.RequestCustomerBean
import com.sysator.cicada.tools.customer.ResponseCustomerBean

import io.reactivex.Flowable
import io.reactivex.subscribers.DisposableSubscriber

import java.util.ArrayList

import retrofit2.Response

class DevelopCustomersModule : DevelopCustomersContract.Module{

    /**
     * Created once when the module is constructed and shared by both request methods.
     */
    private val service = ServiceFactory.create(ToolsService::class.java)

    override fun getFilter(subscriber: DisposableSubscriber<ArrayList<NormalFilter>>) {
        // Type 2 request: disabled entries are dropped before each remaining item becomes a
        // NormalFilter of its id and name.
        val signingFilterList = service.requestTagDevelopOrSigningStateOrList(2)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .flatMap {
                    it.filter { item ->
                        !item.isDisable
                    }.map { item ->
                        NormalFilter(item.id,item.name)
                    }.toCollection(ArrayList()).run{
                        // Wraps the finished ArrayList in a one-item Flowable, so flatMap emits
                        // the whole list as a single onNext rather than item by item.
                        Flowable.just(this)
                    }
                }
        // Type 1 request keeps every entry, disabled or not, because no isDisable check is applied
        // here.
        val developFilterList = service.requestTagDevelopOrSigningStateOrList(1)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .flatMap {
                    it.map { item ->
                        NormalFilter(item.id,item.name)
                    }.toCollection(ArrayList()).run{
                        Flowable.just(this)
                    }
                }
        // concatArrayEager runs both requests at once but forwards the lists in argument order.
        // The subscriber gets two onNext calls, type 2 list first, then type 1 list.
        Flowable.concatArrayEager(signingFilterList,developFilterList)
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    /**
     * Picks the endpoint from memberType and builds the query map from the bean; every branch
     * sends the same keys except "3", which also sends search_user_ids.
     */
    override fun requestGetCustomerList(requestCustomerBean: RequestCustomerBean, subscriber: DisposableSubscriber<ResponseCustomerBean>) {
        val hashmap: HashMap<String, Any>
        val customerFlowable: Flowable<Response<ResponseCustomerBean>>
        when (requestCustomerBean.memberType) {
            "1" -> {
                // Dots in the start and end dates are replaced with dashes, so a value written as
                // x.y.z is sent as x-y-z.
                hashmap = hashMapOf("customer_type" to requestCustomerBean.customerType,
                        "keyword" to requestCustomerBean.keyword,
                        "time_type" to requestCustomerBean.timeType,
                        "start_date" to requestCustomerBean.startDate.replace(".", "-"),
                        "end_date" to requestCustomerBean.endDate.replace(".", "-"),
                        "status_ids" to requestCustomerBean.statusId,
                        "label_ids" to requestCustomerBean.labelId,
                        "page" to requestCustomerBean.page,
                        "page_size" to requestCustomerBean.pageSize)
                customerFlowable = service.requestGetPrincipalCustomerList(hashmap)
            }
            "2" -> {
                hashmap = hashMapOf("customer_type" to requestCustomerBean.customerType,
                        "keyword" to requestCustomerBean.keyword,
                        "time_type" to requestCustomerBean.timeType,
                        "start_date" to requestCustomerBean.startDate.replace(".", "-"),
                        "end_date" to requestCustomerBean.endDate.replace(".", "-"),
                        "status_ids" to requestCustomerBean.statusId,
                        "label_ids" to requestCustomerBean.labelId,
                        "page" to requestCustomerBean.page,
                        "page_size" to requestCustomerBean.pageSize)
                // "2" goes to the participant list endpoint with the same keys as "1".
                customerFlowable = service.requestGetParticipantCustomerList(hashmap)
            }
            "3" -> {
                hashmap = hashMapOf("customer_type" to requestCustomerBean.customerType,
                        "keyword" to requestCustomerBean.keyword,
                        "time_type" to requestCustomerBean.timeType,
                        "start_date" to requestCustomerBean.startDate.replace(".", "-"),
                        "end_date" to requestCustomerBean.endDate.replace(".", "-"),
                        "status_ids" to requestCustomerBean.statusId,
                        "label_ids" to requestCustomerBean.labelId,
                        "search_user_ids" to requestCustomerBean.searchUserIds,
                        "page" to requestCustomerBean.page,
                        "page_size" to requestCustomerBean.pageSize)
                // Only the team request carries searchUserIds, so user ids added while another
                // member type is active are not sent.
                customerFlowable = service.requestGetTeamCustomerList(hashmap)
            }
            else -> {
                hashmap = hashMapOf("customer_type" to requestCustomerBean.customerType,
                        "keyword" to requestCustomerBean.keyword,
                        "time_type" to requestCustomerBean.timeType,
                        "start_date" to requestCustomerBean.startDate.replace(".", "-"),
                        "end_date" to requestCustomerBean.endDate.replace(".", "-"),
                        "status_ids" to requestCustomerBean.statusId,
                        "label_ids" to requestCustomerBean.labelId,
                        "page" to requestCustomerBean.page,
                        "page_size" to requestCustomerBean.pageSize)
                // Any memberType other than "1", "2" or "3", including an empty one, falls back to
                // the principal endpoint with the same keys as "1".
                customerFlowable = service.requestGetPrincipalCustomerList(hashmap)
            }
        }
        // retryWhen sits before map, so a retry resubscribes to the raw Response flowable; map
        // then turns each Response into the ResponseCustomerBean the subscriber expects.
        customerFlowable
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }
}
