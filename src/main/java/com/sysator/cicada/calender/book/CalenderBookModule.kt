/*
 * Loads the user's calendars and sends calendar-belong changes through CalendarService. Each
 * request is a single Rx chain: failures go through RetryFilterFun, the response is mapped by
 * HttpBodyFun or HttpCodeBooleanFun, and SchedulersTransformer sets the threads. The caller's
 * subscriber then receives the result.
 */
package com.sysator.cicada.calender.book

import com.sysator.cicada.bean.UserCalendar
import com.sysator.cicada.calender.CalendarService
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.HttpCodeBooleanFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import io.reactivex.subscribers.DisposableSubscriber

class CalenderBookModule : CalendarBookContract.Module {
    /**
     * A single service proxy is built when the module is created, and both requests share it.
     */
    private val service = ServiceFactory.create<CalendarService>()

    override fun loadBooks(subscriber: DisposableSubscriber<List<UserCalendar>>) {
        service.userCalendars
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun updateBook(
        calendarId: String?,
        id: String?,
        subscriber: DisposableSubscriber<Boolean>
    ) {
        val params = hashMapOf<String, Any?>("calendar_id" to id, "id" to calendarId)

        service.changeCalendarBelong(params)
            .retryWhen(RetryFilterFun())
            .map(HttpCodeBooleanFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }
}
