/*
 * Drives the calendar screen. subscribe loads the filter list first, which records every checked
 * calendar book and, on the initial load, then requests the month marks for currentTime. Year and
 * month marks are fetched on demand and handed to the view, with month data first converted by
 * CalendarTimeUtils. Saving a config notifies the view and then reloads the marks for the given
 * month.
 */
package com.sysator.cicada.todo.calendar.new_

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.todo.calendar.CalendarBook
import com.sysator.cicada.todo.calendar.CalendarConfigBean
import com.sysator.cicada.todo.calendar.MonthCalendarBean
import com.sysator.cicada.todo.calendar.filter.CalendarFilterBean
import com.sysator.cicada.todo.calendar.week.CalendarTimeUtils

import java.util.ArrayList

class CalendarPresenter(view: CalendarContract.View, module: CalendarContract.Module, val currentTime: String) : BasePresenterImpl<CalendarContract.View, CalendarContract.Module>(view, module), CalendarContract.Presenter {

    /**
     * Shared state that is cleared and refilled on every filter response. getCheckedCalendarBook
     * returns this same list, so holders see later refills.
     */
    internal val checkedCalendarBook = ArrayList<CalendarBook>()

    override fun subscribe() {
        // Passing isInit as true makes the filter response start the first month load instead of
        // showing filters.
        getFilterInfo(true)
    }

    override fun getFilterInfo(isInit: Boolean, isShowAndRefresh: Boolean) {
        module.requestFilterInfo(object : DisposableSubscriberAdapter<ArrayList<CalendarFilterBean>>(view) {
            override fun onNext(t: ArrayList<CalendarFilterBean>) {
                // Clearing first stops entries from an earlier response from piling up as
                // duplicates.
                checkedCalendarBook.clear()
                for (type in t) {
                    for (item in type.calendarBook) {
                        if (item.checked) {
                            // Adds one entry per checked item, tagged with its group's type; for
                            // example, groups with one and two checked items give three entries.
                            checkedCalendarBook.add(CalendarBook(type.calendarBookType, item.id))
                        }
                    }
                }
                // If isShowAndRefresh is true, filters are shown with refresh. Otherwise isInit
                // true loads currentTime's month without showing filters, and false shows filters
                // without refresh.
                if (!isShowAndRefresh) {
                    if (isInit) {
                        getMonthRemark(currentTime)
                    } else {
                        view.responseFilterInfo(t, false)
                    }
                } else {
                    view.responseFilterInfo(t, isShowAndRefresh)
                }
            }
        })
    }

    override fun getYearRemark(year: String) {
        module.requestYearRemark(year, object : DisposableSubscriberAdapter<ArrayList<String>>(view) {
            override fun onNext(t: ArrayList<String>) {
                view.remarkYearCalendar(t)
            }
        })
    }

    override fun getMonthRemark(monthDate: String) {
        module.requestMonthCalendar(monthDate, object : DisposableSubscriberAdapter<ArrayList<MonthCalendarBean>>(view) {
            override fun onNext(t: ArrayList<MonthCalendarBean>) {
                view.remarkMonthCalendar(CalendarTimeUtils.parseMonthRemarkToWeek(t))
            }
        })
    }

    override fun putCalendarConfig(monthDate: String, calendarConfigBean: CalendarConfigBean) {
        module.requestCalendarConfig(calendarConfigBean, object : DisposableSubscriberAdapter<Boolean>(view) {
            override fun onNext(t: Boolean) {
                view.responseCalendarConfig()
                // Runs only inside onNext, so the reload follows a response whatever Boolean was
                // emitted.
                getMonthRemark(monthDate)
            }
        })
    }

    override fun getCheckedCalendarBook(): ArrayList<CalendarBook> {
        // Returns the live list, not a copy.
        return checkedCalendarBook
    }

}
