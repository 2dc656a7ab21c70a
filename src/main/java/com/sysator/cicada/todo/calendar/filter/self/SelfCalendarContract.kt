/*
 * Defines the three roles of the personal-calendar screen. The screen calls a Presenter method,
 * the presenter forwards it to the matching Module request along with a subscriber, and that
 * subscriber reports back through a View response method. Presenter methods return nothing, so
 * every result reaches the screen only asynchronously, through View.
 */
package com.sysator.cicada.todo.calendar.filter.self

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.todo.calendar.ShareCalendarInfo
import com.sysator.cicada.todo.calendar.filter.CalendarBook

import io.reactivex.subscribers.DisposableSubscriber

interface SelfCalendarContract {

    /**
     * Calls made by the screen. Each one starts a single request and returns at once, so the
     * caller has to wait for the matching View callback instead of reading a result here.
     */
    interface Presenter : BasePresenter {
        /**
         * 创建日历
         */
        fun addCalender(name: String,
                        color: Int,
                        isShareColleague: Boolean)

        /**
         * 删除日历
         */
        fun deleteCalender(id: String)

        /**
         * 编辑日历
         */
        fun editCalender(calendarBook: CalendarBook)

        /**
         * 获取日历共享人员
         */
        fun getShareUsers(id: String)

        /**
         * 对日历共享人员进行操作
         */
        fun setShareUsers(shareCalendarInfo: ShareCalendarInfo)
    }

    /**
     * Callbacks that carry results back to the screen. Only creating a calendar and fetching share
     * users deliver data; the other three calls only tell the view that a reply arrived.
     */
    interface View : BaseView {
        /**
         * 创建日历
         */
        fun responseAddCalender(calendarBook: CalendarBook)

        /**
         * 删除日历
         */
        fun responseDeleteCalender()

        /**
         * 编辑日历
         */
        fun responseEditCalender()

        /**
         * 获取日历共享人员
         */
        fun responseShareUsers(shareUserInfos: ArrayList<MemberBean>)

        /**
         * 对日历共享人员进行操作
         */
        fun responseOperation()
    }

    /**
     * Network side of the contract. Each request pushes its result into the given
     * DisposableSubscriber, and the subscriber's type fixes what the reply is mapped to: a
     * CalendarBook, a Boolean for plain operations, or a list of MemberBean.
     */
    interface Module : BaseModule {
        /**
         * 创建日历
         */
        fun requestAddCalender(name: String,
                               color: Int,
                               isShareColleague: Boolean,
                               subscriber: DisposableSubscriber<CalendarBook>)

        /**
         * 删除日历
         */
        fun requestDeleteCalender(id: String,
                                  subscriber: DisposableSubscriber<Boolean>)

        /**
         * 编辑日历
         */
        fun requestEditCalender(calendarBook: CalendarBook,
                                subscriber: DisposableSubscriber<Boolean>)

        /**
         * 获取日历共享人员
         */
        fun requestShareUsers(id: String,
                              subscriber: DisposableSubscriber<ArrayList<MemberBean>>)

        /**
         * 对日历共享人员进行操作
         */
        fun requestShareCalendar(shareCalendar: ShareCalendarInfo,
                                 subscriber: DisposableSubscriber<Boolean>)
    }
}
