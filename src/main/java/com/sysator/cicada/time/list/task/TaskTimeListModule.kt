/*
 * Fetches time-tracking data from TimeService and reshapes it for the task time list. Each request
 * runs through the same chain: retry via RetryFilterFun, unwrap the HTTP body, and apply
 * SchedulersTransformer before reaching the caller's subscriber. Deletion checks the result code
 * itself instead of applying ApiRequestWrapFun. Time entries are grouped by day, with the newest
 * day first and entries within a day oldest first.
 */
package com.sysator.cicada.time.list.task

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
import com.sysator.cicada.time.TimeService

import io.reactivex.Flowable
import io.reactivex.subscribers.DisposableSubscriber

import java.text.SimpleDateFormat
import java.util.Locale

class TaskTimeListModule : TaskTimeListContract.Module {

    private val timeService = ServiceFactory.create(TimeService::class.java)

    override fun getFilter(taskId: String, subscriber: DisposableSubscriber<ArrayList<NormalFilter>>) {
        val memberSource = timeService
            .getMembersV2(SessionProvider.get().lawFirmId, 1)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .map(ApiRequestWrapFun())
            .flatMap {
                val data = ArrayList<NormalFilter>()
                it.forEach { member ->
                    data.add(NormalFilter(member.id, member.name, true))
                }
                Flowable.just(data)
            }

        val timeTypeSource =
            timeService
                .getTimeTypelListV2()
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map(ApiRequestWrapFun())
                .flatMap {
                    val data = ArrayList<NormalFilter>()
                    it.forEach { timeType ->
                        data.add(NormalFilter(timeType.id, timeType.name))
                    }
                    Flowable.just(data)
                }

        // merge emits each list as soon as its request finishes, so the subscriber gets two onNext
        // calls in completion order, and an error in either source ends the stream.
        Flowable.merge(memberSource, timeTypeSource)
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun getTimeList(isTask: Boolean, requestTimeListBean: RequestTimeListBean, subscriber: DisposableSubscriber<ResponseTimeBean>) {
        // Dot-separated dates are rewritten with hyphens before the request, which changes the
        // caller's bean in place.
        requestTimeListBean.beginDate = requestTimeListBean.beginDate.replace(".", "-")
        requestTimeListBean.endDate = requestTimeListBean.endDate.replace(".", "-")
        timeService
            .getAllTimes(requestTimeListBean)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .map(ApiRequestWrapFun())
            .map {
                // Inside run, bare fields belong to the new ResponseTimeBean, while it is the
                // unwrapped server response.
                ResponseTimeBean().run {
                    isSuper = it.isSuper
                    cumulativeHour = it.cumulativeHour
                    totalHour = it.totalHour
                    val resultList = it.result
                    // 收集服务器返回的时间数据
                    val dataMap = HashMap<String, ArrayList<ResponseTaskBean>>()
                    resultList.forEach { record ->
                        record.createTime?.let {
                            (if (it.length == 19) it else null)?.substring(0, 10)
                        }.let { key ->
                            key ?: return@let
                            if (dataMap.containsKey(key)) {
                                dataMap[key]?.add(record.map2ResponseTaskBean())
                            } else {
                                dataMap[key] = arrayListOf(record.map2ResponseTaskBean())
                            }
                        }
                    }
                    val dayFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                    val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

                    // Day keys are sorted ascending by parsed date and then reversed, so the
                    // newest day comes first. A key that fails to parse throws inside map and
                    // reaches the subscriber's onError.
                    for (createTime in dataMap.keys.sortedBy {
                        dayFormat.parse(it)
                    }.reversed()) {
                        dataMap[createTime]?.let { list ->
                            list.filter {
                                it.createTime.length == 19
                            }.toCollection(ArrayList()).also {
                                if (it.size > 1) {
                                    it.sortBy { task ->
                                        format.parse(task.createTime)
                                    }
                                }
                            }
                        }.let {
                            // Every day key yields a ResponseDayBean, even one whose entries were
                            // all filtered out.
                            result.add(ResponseDayBean(createTime, it ?: ArrayList()))
                        }
                    }
                    this
                }
            }
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun getDeleat(timeIds: ArrayList<String>, subscriber: DisposableSubscriber<Boolean>) {
        timeService
            .deleteTimeV2(hashMapOf("timing_list" to timeIds))
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .map {
                // Only a response code of 0 counts as success; any other code emits false rather
                // than an error from this step.
                it.code == 0
            }.compose(SchedulersTransformer())
            .subscribe(subscriber)
    }
}
