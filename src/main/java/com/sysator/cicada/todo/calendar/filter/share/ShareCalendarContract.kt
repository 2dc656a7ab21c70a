/*
 * Defines the three MVP roles for editing a shared calendar. The presenter is what the activity
 * calls, the module performs the request and reports a Boolean to a subscriber, and the view
 * receives a callback once the edit succeeds.
 */
package com.sysator.cicada.todo.calendar.filter.share

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.todo.calendar.filter.CalendarBook
import io.reactivex.subscribers.DisposableSubscriber

interface ShareCalendarContract {
    interface View: BaseView {
        //编辑日历回应
        fun responseEditCalender()
    }
    interface Module: BaseModule {
        //编辑日历
        fun requestEditCalender(calendarBook:CalendarBook,subscriber: DisposableSubscriber<Boolean>)
    }
    interface Presenter:BasePresenter {
        //保存设置
        fun editCalender(calendarBook:CalendarBook)
    }
}
