/*
 * On subscribe, loads the calendars and tells the view which one matches the previously chosen
 * book. When a calendar is picked, it returns the pick at once if there is no calendar id, and
 * otherwise asks the module to save it first. Each subscriber is registered with addDisposable
 * before the module call.
 */
package com.sysator.cicada.calender.book

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.UserCalendar

class CalendarBookPresenter(view: CalendarBookContract.View,
                            module: CalendarBookContract.Module,
                            private val calendarId: String?,
                            private val oldBook: String) : BasePresenterImpl<CalendarBookContract.View,
        CalendarBookContract.Module>(view, module), CalendarBookContract.Presenter {

    override fun subscribe() {
        val subscriber = object : DisposableSubscriberAdapter<List<UserCalendar>>(view, false) {
            override fun onNext(t: List<UserCalendar>) {
                // firstOrNull gives null when no item's calenderId equals oldBook, and
                // indexOf(null) on a list of non-null items gives -1. If the match sits at index
                // 2, the checked position is 2.
                view.showCalendarBooks(t, t.indexOf(t.firstOrNull { it.calenderId == oldBook }))
            }
        }
        addDisposable(subscriber)
        module.loadBooks(subscriber)
    }

    override fun onUpdateBook(calendar: UserCalendar) {
        // A null or blank id means there is nothing to save against, so the choice is reported as
        // successful immediately.
        if(calendarId.isNullOrBlank()) {
            view.showUpdateBookSuccess(calendar)
        } else {
            val id = calendar.calenderId
            val subscriber = object : DisposableSubscriberAdapter<Boolean>(view, false) {
                override fun onNext(t: Boolean) {
                    view.showUpdateBookSuccess(calendar)
                }
            }
            addDisposable(subscriber)
            // This branch runs only for a non-blank id, so the non-null assertion holds. The view
            // is told of success from onNext.
            module.updateBook(calendarId!!, id, subscriber)
        }
    }
}
