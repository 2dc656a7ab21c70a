/*
 * Handles the server reply to an all-day toggle for the event held by CalendarPresenter. On
 * success it writes the returned status into the presenter's calendar. It then recomputes the
 * start and end times for display, but only for dates that differ from the presenter's empty
 * sentinel. The new start is also written back into the calendar as text, while the new end only
 * reaches the view. On failure the switch is set back to the opposite of the requested value.
 */
package com.sysator.cicada.calender

import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.ModifyCompleteStatus

import org.joda.time.DateTime

class AllDayStatusSubscriber(private val presenter: CalendarPresenter
                             , private val allDay: Boolean
                             , view: BaseView
                             , showLoading: Boolean)
    : DisposableSubscriberAdapter<ModifyCompleteStatus>(view, showLoading) {

    public override fun onNext(status: ModifyCompleteStatus) {
        presenter.calendar.also {
            with(it){
                isAllDay=  status.status
                presenter.calendarView.showAllDayStatus(status.status)

                presenter.endDate.takeIf { it != presenter.empty }
                        ?.let {
                            // All-day snaps the end to 23:59 on the same day. Otherwise it takes
                            // the current hour plus two, at minute zero, on the end date. So at
                            // 14:37 it shows 16:00, and at 22:xx it rolls over to 00:00 of the
                            // next day.
                            val newEndTime = if(isAllDay)
                                    it.withHourOfDay(23)
                                            .withMinuteOfHour(59)
                            else
                                     DateTime.now().let{ now->
                                         it.withHourOfDay(now.hourOfDay)
                                             .plusHours(2)
                                             .withMinuteOfHour(0)
                                     }
                            presenter.calendarView.showEndTime(newEndTime.toString(
                                    if(isAllDay) CalenderContract.Presenter.FORMAT_ALL_DAY
                                    else CalenderContract.Presenter.FORMAT_NORMAL)
                                    .replace("周", "星期"))
                        }

                //按全天状态更新开始时间
                presenter.startDate.takeIf { it != presenter.empty }
                        ?.let(fun(startDate: DateTime): DateTime {
                            // All-day snaps the start to midnight. Otherwise it takes the current
                            // hour plus one at minute zero, so 09:20 gives 10:00. The value this
                            // block returns is not kept, and presenter.startDate is left as it
                            // was.
                            val newStartDate = if (isAllDay)
                                startDate.withHourOfDay(0).withMinuteOfHour(0)
                            else {
                                DateTime.now().let{ now->
                                    startDate.withHourOfDay(now.hourOfDay)
                                        .plusHours(1)
                                        .withMinuteOfHour(0)
                                }
                            }
                            it.startTime = newStartDate.toString(CalenderContract.Presenter.FORMAT_NORMAL)
                            presenter.calendarView
                                    .showStartTime(newStartDate
                                            .toString(if(isAllDay) CalenderContract.Presenter.FORMAT_ALL_DAY
                                            else CalenderContract.Presenter.FORMAT_NORMAL)
                                            .replace("周", "星期"))
                            return newStartDate
                        })

            }
        }
    }

    public override fun onError(t: Throwable) {
        super.onError(t)
        // Only the switch in the view is reverted; the calendar's isAllDay is not changed here.
        presenter!!.calendarView.showAllDayStatus(allDay.not())
    }
}
