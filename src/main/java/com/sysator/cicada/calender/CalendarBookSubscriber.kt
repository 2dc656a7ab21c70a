/*
 * Applies a successful calendar-book move: it copies the chosen book's calenderId and name into
 * the presenter's calendar and shows the name.
 */
package com.sysator.cicada.calender

import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.UserCalendar

class CalendarBookSubscriber(private val presenter: CalendarPresenter,
                             private val book: UserCalendar, view: BaseView
                             , showLoading: Boolean) : DisposableSubscriberAdapter<Boolean>(view, showLoading) {
    /**
     * The emitted Boolean is not inspected, so any value is treated as success.
     */
    override fun onNext(success: Boolean) {
        presenter.calendar?.let {
            it.calendarId = book.calenderId
            it.calendarBookName = book.name
        }
        presenter.calendarView.showCalendarBook(book.name)
    }
}
