/*
 * Sends the edited calendar book to ToolsService. The call is resubscribed through RetryFilterFun
 * on errors, and the response is mapped to a Boolean by HttpCodeBooleanFun. Threading comes from
 * SchedulersTransformer, and the result is delivered to the given subscriber.
 */
package com.sysator.cicada.todo.calendar.filter.share

import com.sysator.cicada.http.HttpCodeBooleanFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ToolsService
import com.sysator.cicada.todo.calendar.filter.CalendarBook
import io.reactivex.subscribers.DisposableSubscriber

class ShareCalendarModule :ShareCalendarContract.Module {
  private val service=ServiceFactory.create(ToolsService::class.java)
  override fun requestEditCalender(calendarBook:CalendarBook,subscriber: DisposableSubscriber<Boolean>){
      service.requestEditCalender(calendarBook)
          .retryWhen(RetryFilterFun())
          .map(HttpCodeBooleanFun())
          .compose(SchedulersTransformer())
          .subscribe(subscriber)
  }
}
