/*
 * Supplies the data for a contracted-customer list screen through one ToolsService instance
 * created with the module. One method builds the filter groups a picker shows, and the other
 * fetches one page of customers. Both pass their Flowables through RetryFilterFun on failure,
 * HttpBodyFun to unwrap the body and SchedulersTransformer, then hand the result to the caller's
 * DisposableSubscriber. The filter method runs three requests in sequence with flatMap, and each
 * step appends to the same outer list, so the order of the steps decides the position of every
 * group.
 */
package com.sysator.cicada.tools.customer.lists.contracted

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
import retrofit2.Response

class ContractedCustomersModule : ContractedCustomersContract.Module {

    /**
     * Created once per module instance and shared by both methods; no other state is kept, so
     * every call issues fresh requests.
     */
    private val service = ServiceFactory.create(ToolsService::class.java)

    /**
     * Emits one list of seven groups at fixed indexes: sorts 0, times 1, timeMore 2, linkMan 3,
     * labels 4, case types 5, states 6. Reordering or removing a step shifts every later index.
     */
    override fun getFilter(subscriber: DisposableSubscriber<java.util.ArrayList<java.util.ArrayList<NormalFilter>>>) {
        // The result of this call with 3 becomes the label group, while the later call with 1
        // becomes the state group.
        val tagRequest = service.requestTagDevelopOrSigningStateOrList(3)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())

        // Each flatMap starts its request only after the previous stage emits, so the three
        // requests never overlap. If any stage still errors after retryWhen, the subscriber gets
        // onError and no partial filter list.
        tagRequest
                .flatMap { item ->
                    val result = arrayListOf<ArrayList<NormalFilter>>()
                    // Sort and time options are built locally; only labels, case types and states
                    // come from the server.
                    val sorts = arrayListOf(
                            NormalFilter("1", "创建时间"),
                            NormalFilter("2", "跟进时间"),
                            NormalFilter("3", "下次跟进时间"))
                    val times = arrayListOf(
                            NormalFilter("0", "全部"),
                            NormalFilter("1", "今天"),
                            NormalFilter("2", "昨天"),
                            NormalFilter("3", "最近7天"),
                            NormalFilter("4", "最近30天"),
                            NormalFilter("5", "本周"),
                            NormalFilter("6", "本月")
                    )
                    // timeMore and linkMan each hold a single placeholder entry that only reserves
                    // indexes 2 and 3 in the result.
                    val timeMore = arrayListOf(
                            NormalFilter("0", "")
                    )
                    val linkMan = arrayListOf(
                            NormalFilter("0", "")
                    )
                    result.add(sorts)
                    result.add(times)
                    result.add(timeMore)
                    result.add(linkMan)
                    val labels = arrayListOf<NormalFilter>()
                    // Disabled tags are dropped before the "0" entry is prepended. For example,
                    // three tags with one disabled give three entries, and all tags disabled still
                    // leave the single "0" entry.
                    for (bean in item) {
                        if (!bean.isDisable) {
                            labels.add(NormalFilter(bean.id, bean.name))
                        }
                    }
                    labels.add(0, NormalFilter("0", "全部"))
                    result.add(labels)
                    return@flatMap Flowable.just(result)
                }
                .flatMap { result1 ->
                    return@flatMap service.loadCaseType()
                            .retryWhen(RetryFilterFun())
                            .map(HttpBodyFun())
                            .map { data ->
                                val types = arrayListOf<NormalFilter>()
                                // When data.data is null the case-type group is still added at
                                // index 5 but left empty, with no "0" entry, unlike labels and
                                // states.
                                if (data.data != null) {
                                    types.add(NormalFilter("0", "全部"))
                                    for (bean in data.data!!) {
                                        // A null id or name becomes an empty string, so a partly
                                        // filled case type still yields an option.
                                        val filter = NormalFilter(bean.id
                                                ?: "", bean.name ?: "")
                                        types.add(filter)
                                    }

                                }
                                result1.add(types)
                                result1
                            }
                }
                .flatMap { result2 ->
                    return@flatMap service.requestTagDevelopOrSigningStateOrList(1)
                            .retryWhen(RetryFilterFun())
                            .map(HttpBodyFun())
                            .flatMap { item ->
                                val states = arrayListOf<NormalFilter>()
                                // States are not checked for isDisable, so every returned state is
                                // listed.
                                for (bean in item) {
                                    states.add(NormalFilter(bean.id, bean.name))
                                }
                                return@flatMap Flowable.just(states)
                            }
                            .map { states ->
                                states.add(0, NormalFilter("0", "全部"))
                                // result2 is the same list created in the first stage, mutated in
                                // place; the emitted value is that list with all seven groups.
                                result2.add(states)
                                result2
                            }
                }
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    /**
     * Sends the filter values as a query map to one of three endpoints chosen by memberType. It
     * returns a single page sized by page and pageSize.
     */
    override fun requestGetCustomerList(requestCustomerBean: RequestCustomerBean, subscriber: DisposableSubscriber<ResponseCustomerBean>) {
        // Both dates have every dot replaced by a dash, so a value shaped like yyyy.MM.dd goes out
        // as yyyy-MM-dd, and a string without dots is sent unchanged.
        var flowable: Flowable<Response<ResponseCustomerBean>>
        // "1" uses the principal list, "2" the participant list and "3" the team list. Any other
        // value falls back to the principal list. Only the team request adds search_user_ids.
        when (requestCustomerBean.memberType) {
            "1" -> flowable = service.requestGetPrincipalCustomerList(
                    hashMapOf(
                            "customer_type" to requestCustomerBean.customerType,
                            "keyword" to requestCustomerBean.keyword,
                            "time_type" to requestCustomerBean.timeType,
                            "start_date" to requestCustomerBean.startDate.replace(".", "-"),
                            "end_date" to requestCustomerBean.endDate.replace(".", "-"),
                            "status_ids" to requestCustomerBean.statusId,
                            "label_ids" to requestCustomerBean.labelId,
                            "project_scope" to requestCustomerBean.projectScope,
                            "page" to requestCustomerBean.page,
                            "page_size" to requestCustomerBean.pageSize
                    )
            )
            "2" -> flowable = service.requestGetParticipantCustomerList(
                    hashMapOf(
                            "customer_type" to requestCustomerBean.customerType,
                            "keyword" to requestCustomerBean.keyword,
                            "time_type" to requestCustomerBean.timeType,
                            "start_date" to requestCustomerBean.startDate.replace(".", "-"),
                            "end_date" to requestCustomerBean.endDate.replace(".", "-"),
                            "status_ids" to requestCustomerBean.statusId,
                            "label_ids" to requestCustomerBean.labelId,
                            "project_scope" to requestCustomerBean.projectScope,
                            "page" to requestCustomerBean.page,
                            "page_size" to requestCustomerBean.pageSize
                    )
            )
            "3" -> flowable = service.requestGetTeamCustomerList(
                    hashMapOf(
                            "customer_type" to requestCustomerBean.customerType,
                            "keyword" to requestCustomerBean.keyword,
                            "time_type" to requestCustomerBean.timeType,
                            "start_date" to requestCustomerBean.startDate.replace(".", "-"),
                            "end_date" to requestCustomerBean.endDate.replace(".", "-"),
                            "status_ids" to requestCustomerBean.statusId,
                            "label_ids" to requestCustomerBean.labelId,
                            "search_user_ids" to requestCustomerBean.searchUserIds,
                            "project_scope" to requestCustomerBean.projectScope,
                            "page" to requestCustomerBean.page,
                            "page_size" to requestCustomerBean.pageSize
                    )
            )
            else -> flowable = service.requestGetPrincipalCustomerList(
                    hashMapOf(
                            "customer_type" to requestCustomerBean.customerType,
                            "keyword" to requestCustomerBean.keyword,
                            "time_type" to requestCustomerBean.timeType,
                            "start_date" to requestCustomerBean.startDate.replace(".", "-"),
                            "end_date" to requestCustomerBean.endDate.replace(".", "-"),
                            "status_ids" to requestCustomerBean.statusId,
                            "label_ids" to requestCustomerBean.labelId,
                            "project_scope" to requestCustomerBean.projectScope,
                            "page" to requestCustomerBean.page,
                            "page_size" to requestCustomerBean.pageSize
                    )
            )
        }
        // This is the same retry, unwrap and scheduling pipeline as getFilter. The subscriber
        // receives the unwrapped ResponseCustomerBean, or onError if the request still fails after
        // retryWhen.
        flowable.retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

}
