/*
 * Applies a confirmed start-time change to the presenter's startDate and to the view, then keeps
 * the end time from falling before the start.
 */
package com.sysator.cicada.calender

import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.ModifyStartTime

import org.joda.time.DateTime

class StartTimeSubscriber(private val presenter: CalendarPresenter
                          , private val time: DateTime
                          , view: BaseView
                          , showLoading: Boolean) : DisposableSubscriberAdapter<ModifyStartTime>(view, showLoading) {

    override fun onNext(modifyStartTime: ModifyStartTime) {
        presenter.startDate = time
        presenter.calendarView.showStartTime(time.toString(
                if(presenter.calendar.isAllDay) CalenderContract.Presenter.FORMAT_ALL_DAY
                else CalenderContract.Presenter.FORMAT_NORMAL)
                .replace("周", "星期"))

        //当结束时间未设置或开始时间大于结束时间，更新结束时间为开始时间+1小时
        if (presenter.endDate == presenter.empty || presenter.startDate.compareTo(presenter.endDate) > 0) {
            // Sends a second request through updateEndTime, whose own check passes because start
            // plus one hour is never before the start. For example, start 15:00 with end 14:00
            // asks for 16:00.
            val endTime = time.plusHours(1)
            presenter.updateEndTime(endTime)
        }
    }
}
