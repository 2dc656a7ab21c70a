/*
 * Sends the personal-calendar requests through ToolsService and feeds each reply into a subscriber
 * supplied by the caller. Every method builds the same chain: the service call, then retryWhen
 * with RetryFilterFun, then a map that turns the reply into the subscriber's type, then
 * SchedulersTransformer through compose. No subscription is kept here, so cancelling works only by
 * disposing the subscriber that was passed in.
 */
package com.sysator.cicada.todo.calendar.filter.self

import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.HttpCodeBooleanFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ToolsService
import com.sysator.cicada.todo.calendar.ShareCalendarInfo
import com.sysator.cicada.todo.calendar.filter.CalendarBook

import io.reactivex.subscribers.DisposableSubscriber

class SelfCalendarModule : SelfCalendarContract.Module {

    /**
     * Created once per module instance and shared by all five requests.
     */
    private val service = ServiceFactory.create(ToolsService::class.java)

    /**
     * 创建日历
     */
    override fun requestAddCalender(name: String, color: Int, isShareColleague: Boolean, subscriber: DisposableSubscriber<CalendarBook>) {

        // These keys are the field names sent for a new calendar, so renaming one changes the
        // request body. The reply is mapped to the CalendarBook that the caller receives.
        service.requestAddCalender(
                hashMapOf(
                        "calendar_name" to name,
                        "calendar_color" to color,
                        "is_share_colleague" to isShareColleague
                )

        ).retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    /**
     * 删除日历
     */
    override fun requestDeleteCalender(id: String, subscriber: DisposableSubscriber<Boolean>) {

        // retryWhen sits before map, so a retry resubscribes only to the raw service call. An
        // error thrown by HttpCodeBooleanFun happens downstream of retryWhen and is not retried.
        service.requestDeleteCalender(id)
                .retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    /**
     * 编辑日历
     */
    override fun requestEditCalender(calendarBook: CalendarBook, subscriber: DisposableSubscriber<Boolean>) {

        // The whole CalendarBook is passed to the service as it is, and HttpCodeBooleanFun reduces
        // the reply to a Boolean.
        service.requestEditCalender(calendarBook)
                .retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    /**
     * 获取日历共享人员
     */
    override fun requestShareUsers(id: String, subscriber: DisposableSubscriber<ArrayList<MemberBean>>) {

        // HttpBodyFun here yields an ArrayList of MemberBean, which is the type the subscriber
        // declares.
        service.requestShareUsers(id)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    /**
     * 对日历共享人员进行操作
     */
    override fun requestShareCalendar(shareCalendar: ShareCalendarInfo, subscriber: DisposableSubscriber<Boolean>) {

        // Uses the same chain as delete and edit, so the caller gets only a Boolean, not updated
        // member data.
        service.requestShareCalendar(shareCalendar)
                .retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }
}
