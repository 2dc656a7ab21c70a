/*
 * Runs the week calendar's two network calls through a ToolsService proxy from ServiceFactory,
 * each following the same RxJava chain: retry under RetryFilterFun, map the reply with a
 * converter, apply SchedulersTransformer, then subscribe the caller's subscriber.
 */
package com.sysator.cicada.todo.calendar.week

import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.HttpCodeBooleanFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ToolsService
import com.sysator.cicada.todo.calendar.CalendarConfigBean
import com.sysator.cicada.todo.calendar.filter.CalendarFilterBean

import io.reactivex.subscribers.DisposableSubscriber

import java.util.ArrayList

class WeekCalendarModule : WeekCalendarContract.Module {
    private val service = ServiceFactory.create(ToolsService::class.java)
    override fun requestCalendarConfig(calendarConfigBean: CalendarConfigBean, subscriber: DisposableSubscriber<Boolean>) {
        service.requestCalendarConfig(calendarConfigBean)
                .retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun requestFilterInfo(subscriber: DisposableSubscriber<ArrayList<CalendarFilterBean>>) {
        service.requestFilterInfo()
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }
}
