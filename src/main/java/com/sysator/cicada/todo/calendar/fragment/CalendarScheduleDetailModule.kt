/*
 * Fetches one day's calendar: it sends the day string as "day_date" to ToolsService, retries under
 * RetryFilterFun, unwraps the body with HttpBodyFun, applies the scheduler transformer and
 * delivers the result to the caller's subscriber.
 */
package com.sysator.cicada.todo.calendar.fragment

import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ToolsService

import io.reactivex.subscribers.DisposableSubscriber

class CalendarScheduleDetailModule : CalendarScheduleDetailContract.Module {

    /**
     * Created once per module instance and reused for every request.
     */
    private val service = ServiceFactory.create(ToolsService::class.java)

    override fun requestDayCalendar(
        dayDate: String,
        subscriber: DisposableSubscriber<CalendarEventBean>
    ) {
        val map = hashMapOf<String, Any>()
        map["day_date"] = dayDate
        service.requestDayCalendar(map)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

}
