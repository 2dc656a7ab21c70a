/*
 * Stores the new note text in the presenter's calendar once the server confirms the update, and
 * reports failure to the view otherwise.
 */
package com.sysator.cicada.calender

import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter

class CalendarNotesSubscriber(private val presenter: CalendarPresenter
                              , private val notes: String
                              , view: BaseView
                              , showLoading: Boolean) : DisposableSubscriberAdapter<Boolean>(view, showLoading) {

    override fun onNext(aBoolean: Boolean?) {
        // Both false and null count as failure and leave the stored note unchanged.
        if (aBoolean != true ) {
            presenter.calendarView.showUpdateNoteFailure()
            return
        }
        presenter.calendar.note = notes
    }

    public override fun onError(t: Throwable) {
        super.onError(t)
        presenter.calendarView.showUpdateNoteFailure()
    }
}
