/*
 * Asks the module for one day's calendar events and passes each emitted CalendarEventBean to the
 * view. Because subscribe does nothing, loading starts only when getDayCalendar is called.
 */
package com.sysator.cicada.todo.calendar.fragment

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter

class CalendarScheduleDetailPresenter(view: CalendarScheduleDetailContract.View, module: CalendarScheduleDetailContract.Module) : BasePresenterImpl<CalendarScheduleDetailContract.View, CalendarScheduleDetailContract.Module>(view, module), CalendarScheduleDetailContract.Presenter {

    override fun subscribe() {

    }

    /**
     * dayDate goes to the module unchanged, and the view is updated only from onNext.
     */
    override fun getDayCalendar(dayDate: String) {
        module.requestDayCalendar(dayDate, object : DisposableSubscriberAdapter<CalendarEventBean>(view) {
            override fun onNext(t: CalendarEventBean) {
                view.responseDayCalendar(t)
            }
        })
    }

}
