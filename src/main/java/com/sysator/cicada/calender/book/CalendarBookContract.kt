/*
 * Defines the screen's MVP roles. The view shows the list with a checked index and reports a saved
 * choice. The presenter receives the user's pick. The module loads calendars and saves the choice
 * asynchronously, delivering results to RxJava DisposableSubscriber callbacks.
 */
package com.sysator.cicada.calender.book

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.UserCalendar

import io.reactivex.subscribers.DisposableSubscriber

interface CalendarBookContract {

    interface View : BaseView {
        fun showCalendarBooks(books: List<UserCalendar>, checkedPosition: Int)
        fun showUpdateBookSuccess(calendar: UserCalendar)
    }

    interface Presenter : BasePresenter {
        fun onUpdateBook(calendar: UserCalendar)
    }

    interface Module : BaseModule {
        fun loadBooks(subscriber: DisposableSubscriber<List<UserCalendar>>)
        fun updateBook(calendarId: String?, id: String?, subscriber: DisposableSubscriber<Boolean>)
    }
}
