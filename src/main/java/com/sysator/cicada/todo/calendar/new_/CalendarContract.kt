/*
 * Defines the three roles of the calendar screen. The view receives filter lists, config
 * confirmations and year or month marks. The presenter turns user actions into loads. The module
 * sends the network requests and emits each result to the subscriber it is given.
 * CalendarPresenter and CalendarModule in this package implement the presenter and module roles.
 */
package com.sysator.cicada.todo.calendar.new_

import com.example.calendar.Calendar
import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.todo.calendar.CalendarBook
import com.sysator.cicada.todo.calendar.CalendarConfigBean
import com.sysator.cicada.todo.calendar.MonthCalendarBean
import com.sysator.cicada.todo.calendar.filter.CalendarFilterBean

import io.reactivex.subscribers.DisposableSubscriber

import java.util.ArrayList
import java.util.HashMap

interface CalendarContract {

    interface View : BaseView {

        /**
         * isShowAndRefresh defaults to false, so a caller that omits it gets a plain filter
         * display.
         */
        fun responseFilterInfo(filters: ArrayList<CalendarFilterBean>, isShowAndRefresh: Boolean = false)

        fun responseCalendarConfig()

        fun remarkYearCalendar(yearRemarks: ArrayList<String>)

        /**
         * The keys of calendarMap are whatever CalendarTimeUtils.parseMonthRemarkToWeek builds
         * from the month data.
         */
        fun remarkMonthCalendar(calendarMap: HashMap<String, Calendar>)

    }

    interface Presenter : BasePresenter {

        /**
         * isInit chooses whether the filter response starts the first month load or is shown to
         * the view.
         */
        fun getFilterInfo(isInit: Boolean, isShowAndRefresh: Boolean = false)

        fun getYearRemark(year: String)

        fun getMonthRemark(monthDate: String)

        /**
         * monthDate is not sent with the config; the presenter reloads that month once the save
         * succeeds.
         */
        fun putCalendarConfig(monthDate: String, calendarConfigBean: CalendarConfigBean)

        fun getCheckedCalendarBook(): ArrayList<CalendarBook>

    }

    interface Module : BaseModule {

        fun requestYearRemark(year: String, subscriber: DisposableSubscriber<ArrayList<String>>)

        fun requestMonthCalendar(monthDate: String, subscriber: DisposableSubscriber<ArrayList<MonthCalendarBean>>)

        fun requestFilterInfo(subscriber: DisposableSubscriber<ArrayList<CalendarFilterBean>>)

        /**
         * Emits a Boolean derived from the response instead of a response body.
         */
        fun requestCalendarConfig(calendarConfigBean: CalendarConfigBean, subscriber: DisposableSubscriber<Boolean>)

    }
}
