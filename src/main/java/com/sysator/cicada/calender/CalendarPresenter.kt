/*
 * Drives the calendar-event detail screen. It loads one event by calendarId and keeps the loaded
 * CalendarCaseBean and the parsed start and end times as shared state. Each user edit becomes a
 * module request whose subscriber is registered with addDisposable before the module call. That
 * subscriber, defined here or in the sibling subscriber classes, updates this shared state and the
 * view only when the server answers. Times equal to the empty sentinel mean "not set" and are
 * skipped in display and validation, and reminder changes stay local and send no request.
 */
package com.sysator.cicada.calender

import android.text.TextUtils

import com.sysator.cicada.base.exception.HttpResultException
import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.bean.CalendarCaseBean
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.bean.ModifyAddress
import com.sysator.cicada.bean.ModifyCalendarTitle
import com.sysator.cicada.bean.ModifyCompleteStatus
import com.sysator.cicada.bean.UserCalendar

import org.joda.time.DateTime

class CalendarPresenter(view: CalenderContract.View
                        , module: CalenderContract.Module
                        , private val calendarId: String)
    : BasePresenterImpl<CalenderContract.View, CalenderContract.Module>(view, module), CalenderContract.Presenter {

    /**
     * Holds a default bean until onGetEvent replaces it with the server's copy; the subscribers
     * read and write its fields.
     */
    internal var calendar = CalendarCaseBean()
    /**
     * Sentinel for an unset time, captured once at construction. startDate and endDate are
     * compared to it with != instead of being checked for null.
     */
    internal val empty: DateTime = DateTime.now()
    internal var startDate: DateTime = empty
    internal var endDate: DateTime = empty

    // 供同包的订阅者类访问受保护的 view
    internal val calendarView: CalenderContract.View
        get() = view

    override fun subscribe() {
        // An empty calendarId skips the fetch, so the view keeps its defaults.
        if (!TextUtils.isEmpty(calendarId)) {
            onGetEvent()
        }

    }

    override fun onGetEvent() {
        val o = object : DisposableSubscriberAdapter<CalendarCaseBean>(view) {
            override fun onNext(calendarCaseBean: CalendarCaseBean) {
                // A missing time falls back to the empty sentinel, so later checks treat it as
                // unset.
                startDate = calendarCaseBean.startTime?.let {
                    DateTime.parse(it,CalenderContract.Presenter.FORMAT_UPLOAD_TO_SERVER)
                } ?: empty

                endDate = calendarCaseBean.endTime?.let {
                    DateTime.parse(it,CalenderContract.Presenter.FORMAT_UPLOAD_TO_SERVER)
                } ?: empty

                // Replaces the whole bean, so any fields set locally before this reply are
                // overwritten.
                this@CalendarPresenter.calendar = calendarCaseBean
                view.showTitle(calendarCaseBean.title?:"")
                view.showCalendarCompleteStatus(calendarCaseBean.completeStatus == 1)
                view.showAllDayStatus(calendarCaseBean.isAllDay)
                startDate.takeIf { it != empty }?.let {
                    view.showStartTime(it.toString(
                            if(calendarCaseBean.isAllDay) CalenderContract.Presenter.FORMAT_ALL_DAY
                            else CalenderContract.Presenter.FORMAT_NORMAL
                    ).replace("周", "星期"))
                }
                endDate.takeIf { it != empty }?.let {
                    view.showEndTime(it.toString(
                            if(calendarCaseBean.isAllDay) CalenderContract.Presenter.FORMAT_ALL_DAY
                            else CalenderContract.Presenter.FORMAT_NORMAL
                    ).replace("周", "星期"))
                }
                showRemind(calendarCaseBean)
                // The telephone-notify option is shown only when the remind code is anything other
                // than "N/A".
                view.showTelNotifyVisibility(calendarCaseBean.remind != "N/A")
                view.showTelephoneNotify(calendarCaseBean.telephoneNotify)
                view.showCalendarBook(calendarCaseBean.calendarBookName?:"")
                view.showShareList(calendarCaseBean.shareUsers)
                view.showAddress(calendarCaseBean.address?:"")
                view.showNotes(calendarCaseBean.note?: "")
                // Marks the event as shared when its owner differs from the session's user.
                view.showIsShare(calendarCaseBean.userId != SessionProvider.get().getUserId())
            }

            public override fun onError(t: Throwable) {
                super.onError(t)
                // A 404 means the event no longer exists, so the view is told it was deleted;
                // other errors reach only the base handler.
                if (t is HttpResultException && t.code == 404) {
                    view.showDeleteCalendar(t)
                }
            }
        }

        addDisposable(o)
        module.netCaseDetails(calendarId, o)
    }

    override fun updateAllDayStatus(allDay: Boolean) {
        val o = AllDayStatusSubscriber(this, allDay, view, false)
        addDisposable(o)
        module.netModifyChange2AllDay(calendarId, allDay, o)
    }

    override fun updateStartTime(time: DateTime) {
        val o = StartTimeSubscriber(this, time, view, false)
        addDisposable(o)
        module.netModifyCalendarStartTime(calendarId, time.toString(CalenderContract.Presenter.FORMAT_UPLOAD_TO_SERVER), o)
    }

    override fun updateEndTime(time: DateTime) {
        // An end time before a set start is dropped with no request and no message. For example,
        // start 10:00 and end 09:30 returns here, while any end time is accepted when the start is
        // unset.
        if(startDate != empty && time.compareTo(startDate) < 0){
            return
        }
        val o = EndTimeSubscriber(this,time,view, false)
        addDisposable(o)
        module.netModifyCalendarEndTime(calendarId, time.toString(CalenderContract.Presenter.FORMAT_UPLOAD_TO_SERVER), o)
    }

    override fun updateRemind(remind: String, detailTime: String?) {
        // Reminder changes are applied only locally and send no request. isRemind is true when
        // remind is "N/A"; in that case telephoneNotify is forced to 1 and its option is hidden.
        calendar?.also {
            it.remind = remind
            it.customRemindTime = detailTime
            val isRemind = "N/A" == remind
            if(isRemind) it.telephoneNotify=1
            view.showTelNotifyVisibility(!isRemind)
            view.showTelephoneNotify(it.telephoneNotify)
            showRemind(it)
        }
    }

    override fun updateCalendarBook(book: UserCalendar) {
        val o = CalendarBookSubscriber(this, book, view,false)
        addDisposable(o)
        // Uses the bean's own id, or an empty string if it is absent, instead of the constructor's
        // calendarId.
        module.netModifyCalendarBelong(
                calendar.id?: "", book.id
                , o)
    }

    override fun updateShareUser(userIds: ArrayList<MemberBean>) {
        val o = ShareUserSubscriber(this, userIds, view, false)
        addDisposable(o)
        // Only the member ids are sent; ShareUserSubscriber keeps the full MemberBean list for
        // display.
        module.netShareCalendar(calendarId
                , ArrayList(userIds.map { item -> item.id })
                , o)
    }

    override fun updateCalendarAddress(address: String) {
        val o = object : DisposableSubscriberAdapter<ModifyAddress>(view, false) {
            override fun onNext(address: ModifyAddress) {
                calendar!!.address = address.address
                view.showAddress(address.address)
            }
        }
        addDisposable(o)
        module.netModifyCalendarAddress(calendarId, address, o)

    }

    override fun updateCalendarNotes(notes: String) {
        val o = CalendarNotesSubscriber(this@CalendarPresenter, notes, view, false)
        addDisposable(o)
        module.netModifyNote(calendarId, notes, o)
    }

    override fun updateCalendarTitle(title: String) {
        // An empty title is refused locally, and an unchanged title sends nothing.
        if (TextUtils.isEmpty(title)) {
            view.showTitleEmpty()
            return
        }
        if (TextUtils.equals(title,calendar!!.title)){
            return
        }
        val o = object : DisposableSubscriberAdapter<ModifyCalendarTitle>(view, false) {
            override fun onNext(title: ModifyCalendarTitle) {
                calendar!!.title = title.title
                view.showTitle(title.title)
            }
        }
        addDisposable(o)
        module.netModifyCalendarTitle(calendarId, title, o)
    }

    override fun updateCalendarStatus(status: Boolean) {
        val o = object : DisposableSubscriberAdapter<ModifyCompleteStatus>(view, false) {
            override fun onNext(status: ModifyCompleteStatus) {
                calendar?.also {
                    it.completeStatus = if(status.status)1 else 0
                    view.showCalendarCompleteStatus(status.status)
                }
            }

            override fun onError(t: Throwable) {
                super.onError(t)
                // Any error shows the event as not complete, whatever its previous state.
                view.showCalendarCompleteStatus(false)
            }
        }
        addDisposable(o)
        // The request asks for the toggle of the stored state: completeStatus 1 sends false, and
        // any other value sends true. The status argument is not used.
        module.netModifyCalendarStatus(calendarId, calendar?.completeStatus!=1, o)
    }

    override fun deleteCalendar() {
        val o = object : DisposableSubscriberAdapter<Int>(view) {
            public override fun onNext(integer: Int) {
                // Passing null tells the view the deletion succeeded; onError passes the throwable
                // instead.
                view.showDeleteCalendar(null)
            }

            public override fun onError(t: Throwable) {
                super.onError(t)
                view.showDeleteCalendar(t)
            }
        }
        addDisposable(o)
        module.netDeleteCalendar(calendar?.id?: "", o)
    }

    override fun onAddNewEvent(title: String, address: String, note: String) {

    }

    override fun onShowDatePicker(isStartTime: Boolean) {
        // Opens the picker on the stored start or end time, or on the current time when that time
        // is unset.
        val defaultTime = (if(isStartTime) startDate else endDate).takeIf { it!= empty } ?: DateTime.now()
        view.showDatePicker(defaultTime, isStartTime, calendar!!.isAllDay)
    }

    override fun onSkipToRemindActivity() {
        // A missing remind code is passed on as "N/A".
        view.skipToRemindActivity(calendarId, calendar!!.remind?:"N/A")
    }

    override fun onSkipToCalendarBookActivity() {
        view.skipToCalendarBookActivity(calendar!!.calendarId?: "", calendarId)
    }

    override fun onSkipToShareActivity() {
        // The cast requires shareUsers to be an ArrayList at runtime.
        view.skipToShareActivity(calendar!!.shareUsers as ArrayList<MemberBean>)
    }

    override fun onChangeTelephoneNotify(telephoneNotify: Int) {
        val o = TelephoneNotifySubscriber(this, telephoneNotify, view)
        addDisposable(o)
        module.changeTelephoneNotify(calendarId, telephoneNotify, o)
    }

    override fun getRemindDetailTime(): String? {
        return calendar?.customRemindTime
    }

    private fun showRemind(calendarCaseBean: CalendarCaseBean) {
        // Maps the server's remind code to a display label, and any unknown code, including "N/A"
        // and null, shows the no-reminder label. For custom_remind_time, a non-empty
        // customRemindTime must have at least 16 characters; the first 16 are kept, with hyphens
        // turned into dots.
        val remind = when (calendarCaseBean.remind) {
            "b15min" -> "提前15分钟"
            "b30min" -> "提前30分钟"
            "b5min" -> "提前5分钟"
            "b2hour" -> "提前2小时"
            "b1hour" -> "提前1小时"
            "b1day" -> "提前1天"
            "b2day" -> "提前2天"
            "ontime" -> "事件发生时"
            "custom_remind_time" -> calendarCaseBean.customRemindTime?.let{ if(it.isNotEmpty()) it.substring(0, 16).replace("-", ".") else "" } ?: ""
            else -> "不提醒"
        }
        view.showRemind(remind)
    }

}
