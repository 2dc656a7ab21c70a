/*
 * Defines the MVP contract for the week calendar: the presenter asks the module to fetch calendar
 * filters or save a calendar config, each module call delivering its result to a
 * DisposableSubscriber, and the presenter reports back through the view's response methods.
 */
package com.sysator.cicada.todo.calendar.week

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.todo.calendar.CalendarBook
import com.sysator.cicada.todo.calendar.CalendarConfigBean
import com.sysator.cicada.todo.calendar.filter.CalendarFilterBean

import io.reactivex.subscribers.DisposableSubscriber

import java.util.ArrayList

interface WeekCalendarContract {

    interface View : BaseView {
        /**
         * Gets the full filter list together with the checked calendars taken from it.
         */
        fun responseFilterInfo(filters: ArrayList<CalendarFilterBean>, choiceCalendar: ArrayList<CalendarBook>)
        fun responseFilterChoice(choiceCalendar: ArrayList<CalendarBook>)
        fun responseCalendarConfig()
    }

    interface Presenter : BasePresenter {
        fun getFilterInfo(isInit: Boolean)
        fun putCalendarConfig(calendarConfigBean: CalendarConfigBean)
    }

    interface Module : BaseModule {
        fun requestFilterInfo(subscriber: DisposableSubscriber<ArrayList<CalendarFilterBean>>)
        fun requestCalendarConfig(calendarConfigBean: CalendarConfigBean, subscriber: DisposableSubscriber<Boolean>)
    }
}
