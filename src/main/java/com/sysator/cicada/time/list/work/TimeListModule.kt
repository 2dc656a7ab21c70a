/*
 * Builds the RxJava pipelines behind the time list. Each method runs a TimeService call, retries
 * it through RetryFilterFun, unwraps the body with HttpBodyFun, reshapes the data and delivers it
 * to the caller's DisposableSubscriber on the threads set by SchedulersTransformer. getFilter
 * emits two filter lists through one subscription, getTimeList regroups time records into days,
 * and getDeleat reduces a delete response to a flag. The only shared state is the service
 * instance.
 */
package com.sysator.cicada.time.list.work

import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.bean.NormalFilter
import com.sysator.cicada.http.ApiRequestWrapFun
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.time.RequestTimeListBean
import com.sysator.cicada.time.ResponseDayBean
import com.sysator.cicada.time.ResponseTaskBean
import com.sysator.cicada.time.ResponseTimeBean
import com.sysator.cicada.time.ResponseTimeBeanV2
import com.sysator.cicada.time.SimpleMemberBean
import com.sysator.cicada.time.TimeService
import io.reactivex.Flowable
import io.reactivex.subscribers.DisposableSubscriber
import java.text.SimpleDateFormat
import java.util.Locale

class TimeListModule : TimeListContract.Module {
    /**
     * Created once per module and used by all three pipelines.
     */
    private val timeService = ServiceFactory.create(TimeService::class.java)

    override fun getFilter(subscriber: DisposableSubscriber<ArrayList<NormalFilter>>) {
        val filters = timeService.getMembersV2(SessionProvider.get().lawFirmId, 1)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map(ApiRequestWrapFun<ArrayList<SimpleMemberBean>>())
                .flatMap {
                    val filters = ArrayList<NormalFilter>()
                    it.forEach {
                        // Member filters get the extra true argument; task-type filters below are
                        // built without it.
                        filters.add(NormalFilter(it.id, it.name, true))
                    }
                    Flowable.just(filters)
                }
        val taskType = timeService.getTimeTypelListV2()
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map(ApiRequestWrapFun<ArrayList<NormalFilter>>())
                .flatMap {
                    val filters = ArrayList<NormalFilter>()
                    it.forEach {
                        filters.add(NormalFilter(it.id, it.name))
                    }
                    Flowable.just(filters)
                }
        // Merge emits each list as soon as its request finishes, so the subscriber's onNext runs
        // twice in arrival order and cannot assume members come first; an error from either source
        // ends the whole stream.
        Flowable.merge(filters, taskType)
                .compose(SchedulersTransformer())
                .subscribe(subscriber)

    }

    override fun getTimeList(isTask: Boolean, requestTimeListBean: RequestTimeListBean, subscriber: DisposableSubscriber<ResponseTimeBean>) {
        // This changes the caller's bean in place, turning dot-separated dates into dash-separated
        // ones before the request is sent.
        requestTimeListBean.beginDate = requestTimeListBean.beginDate.replace(".", "-")
        requestTimeListBean.endDate = requestTimeListBean.endDate.replace(".", "-")
        timeService.getAllTimes(requestTimeListBean)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map(ApiRequestWrapFun<ResponseTimeBeanV2>())
                .map {
                    val beans = ResponseTimeBean()
                    beans.isSuper = it.isSuper
                    beans.cumulativeHour = it.cumulativeHour
                    beans.totalHour = it.totalHour
                    // Group records by day (yyyy-MM-dd); records without a creation time are skipped
                    val itemMap = HashMap<String, ArrayList<ResponseTaskBean>>()
                    it.result.forEach {
                        val createTime = it.createTime ?: return@forEach
                        // Only a 19-character stamp in the yyyy-MM-dd HH:mm:ss shape yields its
                        // ten-character day; any other length goes into the empty-string group.
                        val time = if (createTime.length == 19) createTime.substring(0, 10) else ""
                        if (itemMap.containsKey(time)) {
                            itemMap[time]?.add(it.map2ResponseTaskBean())
                        } else {
                            itemMap[time] = arrayListOf(it.map2ResponseTaskBean())
                        }
                    }
                    val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                    val timeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                    // Days are sorted ascending by parsed date and then reversed, so the newest
                    // day comes first; the empty key parses to null, which compareValues puts
                    // first, so after reversal that group comes last.
                    itemMap.keys.sortedWith(Comparator { o1, o2 -> compareValues(o1.takeIf { k -> k.isNotEmpty() }?.let { k -> dateFormat.parse(k) }, o2.takeIf { k -> k.isNotEmpty() }?.let { k -> dateFormat.parse(k) }) }).reversed().forEach {
                        // Records whose createTime is not 19 characters are dropped here, which
                        // leaves the empty-key day with an empty list; the rest are ordered oldest
                        // first by full timestamp.
                        val sorted = itemMap[it]?.filter { it.createTime.length == 19 }?.toCollection(ArrayList())?.apply {
                            if (this.size > 1) {
                                this.sortWith(Comparator { o1, o2 -> compareValues(timeFormat.parse(o1.createTime), timeFormat.parse(o2.createTime)) })
                            }
                        }
                        // A day entry is added even when its list is empty.
                        beans.result.add(ResponseDayBean(it, sorted ?: arrayListOf()))
                    }
                    beans
                }
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun getDeleat(timeIds: ArrayList<String>, subscriber: DisposableSubscriber<Boolean>) {
        // The ids are sent under "timing_list". A response code of 0 maps to true, and any other
        // code emits false rather than an error.
        timeService.deleteTimeV2(hashMapOf("timing_list" to timeIds))
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map { it.code == 0 }
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }
}
