/*
 * Connects the calendar screen to the module's requests. Each public method calls one module
 * request and passes an anonymous DisposableSubscriberAdapter built around the view. Only onNext
 * is overridden, so error and completion handling is left to the adapter, and the view learns of a
 * reply only through its response callbacks.
 */
package com.sysator.cicada.todo.calendar.filter.self

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.todo.calendar.ShareCalendarInfo
import com.sysator.cicada.todo.calendar.filter.CalendarBook

class SelfCalendarPresenter(view: SelfCalendarContract.View, module: SelfCalendarContract.Module)
    : BasePresenterImpl<SelfCalendarContract.View, SelfCalendarContract.Module>(view, module), SelfCalendarContract.Presenter {

    override fun subscribe() {

    }

    /**
     * 创建日历
     */
    override fun addCalender(name: String, color: Int, isShareColleague: Boolean) {

        // The CalendarBook mapped from the server reply is handed to the view unchanged.
        module.requestAddCalender(name, color, isShareColleague

                , object : DisposableSubscriberAdapter<CalendarBook>(view) {
            override fun onNext(t: CalendarBook) {

                view.responseAddCalender(t)
            }
        })
    }

    /**
     * 删除日历
     */
    override fun deleteCalender(id: String) {

        module.requestDeleteCalender(id

                , object : DisposableSubscriberAdapter<Boolean>(view) {
            // The Boolean is not checked: responseDeleteCalender runs for every emitted value,
            // whether it is true or false.
            override fun onNext(t: Boolean) {

                view.responseDeleteCalender()
            }
        })
    }

    /**
     * 编辑日历
     */
    override fun editCalender(calendarBook: CalendarBook) {

        module.requestEditCalender(calendarBook

                , object : DisposableSubscriberAdapter<Boolean>(view) {
            // As with delete, t is ignored and responseEditCalender runs on any emitted value.
            override fun onNext(t: Boolean) {

                view.responseEditCalender()
            }
        })
    }

    /**
     * 获取日历共享人员
     */
    override fun getShareUsers(id: String) {

        module.requestShareUsers(id

                , object : DisposableSubscriberAdapter<ArrayList<MemberBean>>(view) {
            // The emitted list is passed straight to the view without filtering.
            override fun onNext(t: ArrayList<MemberBean>) {

                view.responseShareUsers(t)
            }
        })
    }

    /**
     * 对日历共享人员进行操作
     */
    override fun setShareUsers(shareCalendarInfo: ShareCalendarInfo) {

        module.requestShareCalendar(shareCalendarInfo

                , object : DisposableSubscriberAdapter<Boolean>(view) {
            // Called once per emitted Boolean, regardless of its value. responseOperation carries
            // no data about the new share state.
            override fun onNext(t: Boolean) {

                view.responseOperation()
            }
        })
    }
}
