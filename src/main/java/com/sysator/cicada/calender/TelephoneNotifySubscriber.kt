/*
 * Applies a telephone-notify change to the calendar and the view only when the server emits true.
 * A false value leaves both untouched, and errors go to the inherited handler.
 */
package com.sysator.cicada.calender

import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter

class TelephoneNotifySubscriber(private val presenter: CalendarPresenter
                                , private val telephoneNotify: Int
                                , view: BaseView)
    : DisposableSubscriberAdapter<Boolean>(view) {
    override fun onNext(aBoolean: Boolean) {
        if (aBoolean) {
            presenter.calendar!!.telephoneNotify = telephoneNotify
            presenter.calendarView.showTelephoneNotify(telephoneNotify)
        }
    }
}
