package com.sysator.cicada.calender

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.CalendarCaseBean
import com.sysator.cicada.bean.CalendarCreateBean
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.bean.ModifyAddress
import com.sysator.cicada.bean.ModifyCalendarTitle
import com.sysator.cicada.bean.ModifyCompleteStatus
import com.sysator.cicada.bean.ModifyEndTime
import com.sysator.cicada.bean.ModifyIsShowEndTime
import com.sysator.cicada.bean.ModifyStartTime
import com.sysator.cicada.bean.UserCalendar

import io.reactivex.subscribers.DisposableSubscriber

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter

/**
 * des:contract
 */
interface CalenderContract {
    /**
     * Time values arrive as ready-formatted display text. The exception is showDatePicker, which
     * gets a DateTime plus flags for start or end and all-day, so the picker can choose its own
     * mode.
     */
    interface View : BaseView {
        /**
         * @see Presenter.onAddNewEvent
         */
        fun showTitleEmpty()

        fun showTitle(title: String)

        /**
         * 显示分享列表
         * @param ids : from data to ui object
         */
        fun showShareList(ids: List<MemberBean>)

        /**
         * 设置事件提醒
         * @param remind: show content
         */
        fun showRemind(remind: String)

        /**
         * 显示开始时间
         * @param startTime : formatted start time
         */
        fun showStartTime(startTime: String)

        /**
         * 显示结束时间
         * @param endTime : formatted end time
         */
        fun showEndTime(endTime: String)

        /**
         * 显示支持全天的时间空间：根据传递过来的allDay的值显示不一样
         */
        fun showDatePicker(time: DateTime, startTime: Boolean, allDay: Boolean)

        /**
         * The book arrives as a plain String, while Presenter.updateCalendarBook works with a
         * UserCalendar.
         */
        fun showCalendarBook(book: String)

        /**
         * 跳转分享日程页面
         *
         * @param shareUsers : share list items.
         */
        fun skipToShareActivity(shareUsers: ArrayList<MemberBean>)

        /**
         * This is a Boolean share flag, kept separate from showShareList, which carries the member
         * list.
         */
        fun showIsShare(isShare: Boolean)

        /**
         * @see Presenter.onChangeTelephoneNotify
         */
        fun showTelephoneNotify(telephoneNotify: Int)

        /**
         * Visibility is set on its own here, apart from the Int value passed to
         * showTelephoneNotify.
         */
        fun showTelNotifyVisibility(visible: Boolean)

        /**
         * 显示日程备注
         *
         * @param notes : event notes.
         */
        fun showNotes(notes: String)

        /**
         * 位置
         *
         * @param address : address of calendar
         */
        fun showAddress(address: String)

        /**
         * 跳转日程提醒
         *
         * @param remind : remind from server
         */
        fun skipToRemindActivity(calendarId: String?, remind: String)

        /**
         * 同步日程到所选日历
         *
         * @param bookId : calendar's book
         */
        fun skipToCalendarBookActivity(bookId: String, calendarId: String)

        /**
         * @see Module.netDeleteCalendar
         */
        fun showDeleteCalendar(throwable: Throwable?)

        /**
         *  @see Module.netModifyNote
         */
        fun showUpdateNoteFailure()

        /**
         * This takes no arguments and covers the case where the calendar book list is empty.
         */
        fun showHaveEmptyCalenderBooks()

        /**
         * @see Presenter.updateAllDayStatus
         */
        fun showAllDayStatus(isAllDay: Boolean)

        /**
         *@see Presenter.updateCalendarStatus
         */
        fun showCalendarCompleteStatus(status: Boolean)

        /**
         * 显示日程创建结果
         */
        fun showCalendarCreate(success: Boolean)

        /**
         * 显示错误信息
         *
         * @param msg : show msg.
         */
        fun showError(msg: String)
    }

    interface Presenter : BasePresenter {
        /**
         * 获取日程
         */
        fun onGetEvent()

        /**
         * 修改日程所属日历
         */
        fun updateCalendarBook(book: UserCalendar)

        /**
         * verify the params correct, update view.
         * @param title : calendar's title
         * @param address: address of calendar.
         * @param note: calendar's notes.
         */
        @Throws(CloneNotSupportedException::class)
        fun onAddNewEvent(title: String, address: String, note: String)

        /**
         * 更新日程的分享者
         */
        fun updateShareUser(userIds: ArrayList<MemberBean>)

        /**
         * 显示时间选择器
         * @param isStartTime:  是否是开始时间
         */
        fun onShowDatePicker(isStartTime: Boolean)

        /**
         * @param allDay: 是否是全天日程
         */
        fun updateAllDayStatus(allDay: Boolean)

        /**
         * 跳转分享页面
         */
        fun onSkipToShareActivity()

        /**
         * 跳转日历选择页面
         */
        fun onSkipToCalendarBookActivity()

        /**
         * @param time: 当前所选中的时间
         */
        fun updateStartTime(time: DateTime)

        /**
         * @param time: 当前所选中的时间
         */
        fun updateEndTime(time: DateTime)

        /**
         * 跳转提醒
         */
        fun onSkipToRemindActivity()

        /**
         * @param remind : current object
         * @param detailTime : detail remind time
         * 获取新的提醒时间
         */
        fun updateRemind(remind: String, detailTime: String?)

        /**
         * 获取消息提醒的详情时间
         */
        fun getRemindDetailTime(): String?

        /**
         * 跟新日程标题
         * @param title: 日程标题
         */
        fun updateCalendarTitle(title: String)

        /**
         * 删除日程
         */
        fun deleteCalendar()

        /**
         * 设置电话提醒
         */
        fun onChangeTelephoneNotify(telephoneNotify: Int)

        /**
         * 更新地址
         * @param address : address update to server
         */
        fun updateCalendarAddress(address: String)

        /**
         * 更新备注信息
         * @param notes : notes update to server
         */
        fun updateCalendarNotes(notes: String)

        /**
         * 更新日程完成状态
         * @param status: 完成状态
         */
        fun updateCalendarStatus(status: Boolean)

        /**
         * These formatters are immutable Joda objects shared across instances. FORMAT_ALL_DAY has
         * no hour or minute and ends in a short weekday name in the default locale, so text made
         * with it cannot be parsed back into an exact time. The upload pattern uses dashes instead
         * of dots, so display strings and server strings are not interchangeable. Changing
         * FORMAT_UPLOAD_TO_SERVER changes every time string sent through Module.
         */
        companion object {
            /**
             * 描述非全天的时间格式化
             */
            val FORMAT_NORMAL: DateTimeFormatter = DateTimeFormat.forPattern("yyyy.MM.dd HH:mm")
            /**
             * 描述全天的时间格式
             */
            val FORMAT_ALL_DAY: DateTimeFormatter = DateTimeFormat.forPattern("yyyy.MM.dd E")
            /**
             * 所有的日程上传到服务器都是该格式
             */
            val FORMAT_UPLOAD_TO_SERVER: DateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm")

        }
    }

    /**
     * Every call is asynchronous and reports only through the given DisposableSubscriber.
     * Calendar-specific calls take the calendar id first. The caller keeps the subscriber and can
     * dispose it to drop a result that arrives after the view is gone.
     */
    interface Module : BaseModule {
        /**
         * request server: update new event to server.
         * @param calendarCreateBean: 所创建的日程实体
         */
        fun addCalendar(calendarCreateBean: CalendarCreateBean,
                        subscriber: DisposableSubscriber<Boolean>)

        /**
         * 获取日历列表
         */
        fun getCalendarBooks(subscriber: DisposableSubscriber<List<UserCalendar>>)

        /**
         * 分享日程给成员
         * @param id : calendar of id.
         */
        fun netShareCalendar(id: String,
                             list: ArrayList<String>,
                             subscriber: DisposableSubscriber<Boolean>)

        /**
         * 修改_消息提醒
         */
        fun netModifyCalendarRemindTime(id: String, remindTime: String,
                                        subscriber: DisposableSubscriber<Boolean>)

        /**
         *  修改_日程归属
         */
        fun netModifyCalendarBelong(id: String, belong: String,
                                    subscriber: DisposableSubscriber<Boolean>)

        /**
         * 修改_标题
         */
        fun netModifyCalendarTitle(id: String, title: String,
                                   subscriber: DisposableSubscriber<ModifyCalendarTitle>)

        /**
         * 日程卡片详情
         */
        fun netCaseDetails(id: String, subscriber: DisposableSubscriber<CalendarCaseBean>)

        /**
         * 修改开始时间
         */
        fun netModifyCalendarStartTime(id: String, startTime: String,
                                       subscriber: DisposableSubscriber<ModifyStartTime>)

        /**
         * 修改结束时间
         */
        fun netModifyCalendarEndTime(id: String, endTime: String,
                                     subscriber: DisposableSubscriber<ModifyEndTime>)

        /**
         * 修改地点
         */
        fun netModifyCalendarAddress(id: String, address: String,
                                     subscriber: DisposableSubscriber<ModifyAddress>)

        /**
         * 更改日程的完成状态
         *
         * @param status : status of complete
         */
        fun netModifyCalendarStatus(id: String, status: Boolean,
                                    subscriber: DisposableSubscriber<ModifyCompleteStatus>)

        /**
         * 修改是否全天
         */
        fun netModifyChange2AllDay(id: String, status: Boolean,
                                   subscriber: DisposableSubscriber<ModifyCompleteStatus>)

        /**
         * 修改是否输入结束时间
         */
        fun netModifyIsShowHintEndTime(id: String,
                                       isShowEndTime: Boolean,
                                       subscriber: DisposableSubscriber<ModifyIsShowEndTime>)

        /**
         * 修改备注
         */
        fun netModifyNote(id: String, notes: String,
                          subscriber: DisposableSubscriber<Boolean>)

        /**
         * 修改电话提醒
         */
        fun changeTelephoneNotify(calendarId: String, telephoneNotify: Int,
                                  subscriber: DisposableSubscriber<Boolean>)

        /**
         * 删除日程
         */
        fun netDeleteCalendar(id: String, subscriber: DisposableSubscriber<Int>)
    }

}
