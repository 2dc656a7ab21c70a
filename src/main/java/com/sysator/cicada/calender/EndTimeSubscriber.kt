/*
 * Applies a confirmed end-time change. It stores the requested time as the presenter's endDate,
 * sets the calendar's endTimeStatus, and shows the time in the all-day or normal format according
 * to the calendar's isAllDay. The ModifyEndTime reply is not read; the time passed in at
 * construction is used instead.
 */
package com.sysator.cicada.calender

import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.ModifyEndTime

import org.joda.time.DateTime

class EndTimeSubscriber(private val presenter: CalendarPresenter
                        , private val time: DateTime
                        , view: BaseView
                        , showLoading: Boolean) : DisposableSubscriberAdapter<ModifyEndTime>(view, showLoading) {
    override fun onNext(modifyEndTime: ModifyEndTime) {
        presenter.endDate = time
        presenter.calendar!!.endTimeStatus = true
        presenter.calendarView
                .showEndTime(time.toString(
                        if(presenter.calendar.isAllDay) CalenderContract.Presenter.FORMAT_ALL_DAY
                        else CalenderContract.Presenter.FORMAT_NORMAL)
                        .replace("周", "星期"))
    }
}
