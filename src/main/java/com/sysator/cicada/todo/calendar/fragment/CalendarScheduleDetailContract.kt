/*
 * Defines the contract for loading one day's calendar: the presenter takes a day string, the
 * module fetches it into a DisposableSubscriber, and the view receives the resulting
 * CalendarEventBean.
 */
package com.sysator.cicada.todo.calendar.fragment

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView

import io.reactivex.subscribers.DisposableSubscriber

interface CalendarScheduleDetailContract {

    interface Presenter : BasePresenter {
        fun getDayCalendar(dayDate: String)
    }

    interface Module : BaseModule {
        fun requestDayCalendar(
            dayDate: String,
            subscriber: DisposableSubscriber<CalendarEventBean>
        )
    }

    interface View : BaseView {
        fun responseDayCalendar(calendarEventBean: CalendarEventBean)
    }
}
