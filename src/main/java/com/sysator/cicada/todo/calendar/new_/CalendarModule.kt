/*
 * Wraps the calendar network calls in a ToolsService built once per module instance, and feeds
 * each result to a subscriber supplied by the caller. Every method uses the same chain: call the
 * service, resubscribe according to RetryFilterFun, map the response, apply SchedulersTransformer,
 * then subscribe. Only the config call maps with HttpCodeBooleanFun instead of HttpBodyFun, so it
 * emits a Boolean.
 */
package com.sysator.cicada.todo.calendar.new_

import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.HttpCodeBooleanFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ToolsService
import com.sysator.cicada.todo.calendar.CalendarConfigBean
import com.sysator.cicada.todo.calendar.MonthCalendarBean
import com.sysator.cicada.todo.calendar.filter.CalendarFilterBean

import io.reactivex.subscribers.DisposableSubscriber

import java.util.ArrayList

class CalendarModule : CalendarContract.Module {

    /**
     * Created when the module is constructed and shared by all four requests.
     */
    private val service = ServiceFactory.create(ToolsService::class.java)

    override fun requestYearRemark(year: String, subscriber: DisposableSubscriber<ArrayList<String>>) {
        // The year is sent as a one-entry map under year_date. retryWhen comes before map, so it
        // handles only errors from the service call, not errors raised while mapping.
        service.requestYearCalendar(hashMapOf("year_date" to year))
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    /**
     * Follows the same chain as the year request, keyed by month_date, and emits a list of
     * MonthCalendarBean.
     */
    override fun requestMonthCalendar(monthDate: String, subscriber: DisposableSubscriber<ArrayList<MonthCalendarBean>>) {
        service.requestMonthCalendar(hashMapOf("month_date" to monthDate))
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    /**
     * Takes no request parameters, since the filter list does not depend on a date.
     */
    override fun requestFilterInfo(subscriber: DisposableSubscriber<ArrayList<CalendarFilterBean>>) {
        service.requestFilterInfo()
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    /**
     * The bean is sent as it is. The subscriber sees only the Boolean from HttpCodeBooleanFun, not
     * the response body.
     */
    override fun requestCalendarConfig(calendarConfigBean: CalendarConfigBean, subscriber: DisposableSubscriber<Boolean>) {
        service.requestCalendarConfig(calendarConfigBean)
                .retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }



}
