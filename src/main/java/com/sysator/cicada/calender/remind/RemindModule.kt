/*
 * Saves the reminder setting of a calendar entry. It posts the id, the reminder code and an
 * optional custom time through CalendarService, with retry handling, a mapping from response code
 * to Boolean and scheduler switching before the caller's subscriber gets the result.
 */
package com.sysator.cicada.calender.remind

import com.sysator.cicada.calender.CalendarService
import com.sysator.cicada.http.HttpCodeBooleanFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import io.reactivex.subscribers.DisposableSubscriber

class RemindModule : RemindContract.Module {
    private val service = ServiceFactory.create<CalendarService>()

    override fun updateRemind(
        calendarId: String,
        newRemind: String,
        detailTime: String?,
        subscriber: DisposableSubscriber<Boolean>
    ) {
        // detailTime may be null, so the map is typed to allow null values.
        val params = hashMapOf<String, Any?>(
            "id" to calendarId,
            "reminder" to newRemind,
            "custom_remind_time" to detailTime
        )

        service.modifyCalendarRemindTime(params)
            .retryWhen(RetryFilterFun())
            .map(HttpCodeBooleanFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }
}
