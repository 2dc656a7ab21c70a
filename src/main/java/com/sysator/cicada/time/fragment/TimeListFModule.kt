/*
 * Fetches the time list and regroups it by calendar day, and also deletes time entries by id.
 * getTimeList copies the totals from the response and files each entry under the first ten
 * characters of its createTime. It then appends one ResponseDayBean per day, newest first.
 * getDeleat reduces the delete response to a Boolean.
 */
package com.sysator.cicada.time.fragment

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

import io.reactivex.subscribers.DisposableSubscriber

import java.text.SimpleDateFormat
import java.util.HashMap
import java.util.Locale

class TimeListFModule : TimeListFContract.Module {
    /**
     * 获取时间列表
     */
    override fun getTimeList(requestTimeListBean: RequestTimeListBean, subscriber: DisposableSubscriber<ResponseTimeBean>) {
        timeService.getAllTimes(requestTimeListBean)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map(ApiRequestWrapFun())
                .map { result ->
                    //将请求返回的数据按天分组
                    with(ResponseTimeBean()) {
                        isSuper = result.isSuper
                        cumulativeHour = result.cumulativeHour
                        totalHour = result.totalHour
                        //组装所有天数和工时
                        val dcs = HashMap<String, ArrayList<ResponseTaskBean>>()

                        result.result.forEach {

                            // Entries whose createTime is null are left out of every group. A
                            // createTime of any length other than 19, the length of yyyy-MM-dd
                            // HH:mm:ss, is filed under the empty-string key.
                            it.createTime?.apply {
                                val currentDay = if (length != 19) {
                                    ""
                                } else {
                                    // For a 19-character value shaped like yyyy-MM-dd HH:mm:ss,
                                    // this keeps only the yyyy-MM-dd part as the day key.
                                    substring(0, 10)
                                }

                                if (dcs.containsKey(currentDay)) {
                                    dcs[currentDay]?.add(it.map2ResponseTaskBean())
                                } else {
                                    dcs[currentDay] = arrayListOf(it.map2ResponseTaskBean())
                                }
                            }
                        }

                        //重新排序所有组数据,最新的一天排在第一位
                        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                        //按创建时间排序同一天当中的工时数据副本
                        val simpleDateTymeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                        // Days sort in ascending order by parsed date, with the empty key mapped
                        // to null, which sortedBy places first. Reversing then puts the newest day
                        // first and the empty key last. For keys D1 earlier than D2 plus an empty
                        // key, the final order is D2, D1, empty.
                        dcs.keys.sortedBy {
                            if (it.isEmpty()) null else simpleDateFormat.parse(it)
                        }.reversed().forEach {
                            dcs[it]?.filter { it.createTime.length == 19 }?.toMutableList()?.apply {
                                if (size > 1) {
                                    sortBy {
                                        simpleDateTymeFormat.parse(it.createTime)
                                    }
                                }
                            }
                            // Each day bean takes the list stored in dcs for that key, or an empty
                            // list if none is found.
                            this.result.add(ResponseDayBean(it, dcs[it] ?: arrayListOf()))
                        }

                        return@map this
                    }
                }
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    private val timeService = ServiceFactory.create(TimeService::class.java)

    /**
     * All ids are sent in one request under timing_list, and the subscriber gets true only when
     * the response body's code is 0.
     */
    override fun getDeleat(timeIds: ArrayList<String>, subscriber: DisposableSubscriber<Boolean>) {
        timeService.deleteTimeV2(hashMapOf("timing_list" to timeIds))
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map { it.code == 0 }
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }
}
