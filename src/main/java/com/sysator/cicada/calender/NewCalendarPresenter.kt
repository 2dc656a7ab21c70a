/*
 * Drives the new-event screen around one mutable CalendarCreateBean draft, which is either passed
 * in or built with defaults in init. subscribe loads the user's calendar books, picks the first as
 * the default book and renders the draft. Each update or on method then writes one field of the
 * draft and pushes matching text to the view. Start and end times live in the bean as
 * FORMAT_NORMAL strings and are re-parsed whenever they are compared or shown. The view gets
 * FORMAT_ALL_DAY or FORMAT_NORMAL text depending on isAllday. onAddNewEvent sends a clone of the
 * draft through module.addCalendar.
 */
package com.sysator.cicada.calender

import android.text.TextUtils

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.CalendarCreateBean
import com.sysator.cicada.calender.CalenderContract.Presenter.Companion.FORMAT_ALL_DAY
import com.sysator.cicada.calender.CalenderContract.Presenter.Companion.FORMAT_NORMAL
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.bean.UserCalendar
import com.sysator.cicada.utils.ToastUtils

import org.joda.time.DateTime

/**
 * Presenter for creating a new calendar event.
 * Uses the given bean if present, otherwise builds a default one whose start time is
 * derived from the given date (if any).
 */
class NewCalendarPresenter(view: CalenderContract.View, module : CalenderContract.Module,
                           dateTime: DateTime?, createBean: CalendarCreateBean?, val from: String?
)
    : BasePresenterImpl<CalenderContract.View, CalenderContract.Module>(view, module), CalenderContract.Presenter{

    /**
     * Captured once at construction and used as a sentinel. In subscribe, a date still equal to it
     * means no time was stored, so nothing is shown for it.
     */
    private val empty = DateTime.now()

    /**
     * Written only in subscribe. The other methods read the times from the bean strings instead.
     */
    private var startDate : DateTime? = empty
    private var endDate : DateTime? = empty
    private val calendarCreateBean : CalendarCreateBean
    /**
     * Keeps the full members so the share screen can be reopened with them, while the bean keeps
     * only their ids.
     */
    private var shareUsers : ArrayList<MemberBean>? = arrayListOf()
    /**
     * Holds the book's calenderId, which is a different value from bean.bookId (set from id). Only
     * this value is passed to the book picker.
     */
    private var calendarBookId = ""

    override fun subscribe() {
        // When the list of books is empty, the view is told so and nothing else is rendered.
        // Otherwise bookId is overwritten with the first book's, even if createBean already
        // carried one.
        module.getCalendarBooks( object :
            DisposableSubscriberAdapter<List<UserCalendar>>(view, false) {
            override fun onNext(userCalendars: List<UserCalendar>) {
                if (userCalendars.isEmpty()) {
                    view.showHaveEmptyCalenderBooks()
                    return
                }

                startDate = calendarCreateBean.startTime?.let {
                    DateTime.parse(it, FORMAT_NORMAL) ?: empty
                } ?: empty
                endDate = calendarCreateBean.endTime?.let {
                    DateTime.parse(it, FORMAT_NORMAL) ?: empty
                } ?: empty

                val curCalendarBook = userCalendars[0]
                calendarCreateBean.bookId = curCalendarBook.id
                calendarBookId = curCalendarBook.calenderId

                view.showTitle(calendarCreateBean.title?:"")
                showRemind()
                view.showCalendarCompleteStatus(false)
                // The telephone-notify toggle is visible only when a reminder other than "N/A" is
                // set.
                view.showTelNotifyVisibility(calendarCreateBean.reminder != "N/A")
                view.showTelephoneNotify(calendarCreateBean.telephoneNotify)
                view.showCalendarBook(curCalendarBook.name)
                view.showAllDayStatus(calendarCreateBean.isAllday)

                // When the bean had no start time, startDate stays the sentinel and the start
                // label is left untouched. The same applies to endDate below.
                startDate?.let {
                    if (it != empty) {
                        view.showStartTime(it.toString(
                                if (calendarCreateBean.isAllday) {
                                    FORMAT_ALL_DAY
                                } else {
                                    FORMAT_NORMAL
                                }
                        ).replace("周", "星期"))
                    }
                }
                endDate?.let {
                    if (it != empty) {
                        view.showEndTime(it.toString(
                                if (calendarCreateBean.isAllday) {
                                    FORMAT_ALL_DAY
                                } else {
                                    FORMAT_NORMAL
                                }
                        ).replace("周", "星期"))
                    }
                }
            }
        })
    }

    override fun deleteCalendar() {

    }

    override fun onGetEvent() {

    }

    /**
     * With all-day on, the stored dates keep their day but the end becomes 23:59 and the start
     * 00:00. With it off, times are rebuilt from the current hour: at 9:xx the end becomes 11:00
     * and the start 10:00. At 22:xx the end rolls to the next day at 00:00 while the start is
     * 23:00. The end is written first, so updateEndTime checks it against the old start, and
     * updateStartTime can then still push the end to start plus one hour.
     */
    override fun updateAllDayStatus(status : Boolean) {
        calendarCreateBean.isAllday = status

        view.showAllDayStatus(status)
        // update end date
        var endDate = calendarCreateBean.endTime?.let { DateTime.parse(it, FORMAT_NORMAL) } ?: DateTime.now()
        endDate = if (calendarCreateBean.isAllday) {
            endDate.withHourOfDay(23).withMinuteOfHour(59)
        }
        else {
            endDate.withHourOfDay(DateTime.now().hourOfDay)
                    .plusHours(2)
                    .withMinuteOfHour(0)
        }
        updateEndTime(endDate)
        // update start date
        var startDate= calendarCreateBean.startTime?.let { DateTime.parse(it, FORMAT_NORMAL) } ?: DateTime.now()
        startDate = if (calendarCreateBean.isAllday) {
            startDate.withHourOfDay(0).withMinuteOfHour(0)
        }
        else {
            startDate.withHourOfDay(DateTime.now().hourOfDay)
                    .plusHours(1)
                    .withMinuteOfHour(0)
        }
        updateStartTime(startDate)
    }

    /**
     * Choosing "N/A" forces telephoneNotify back to 1 and hides the toggle. A null detailTime is
     * stored as "".
     */
    override fun updateRemind(remind : String, detailTime : String?) {
        calendarCreateBean.reminder = remind
        calendarCreateBean.customRemindTime = detailTime ?: ""
        val isNoRemind = "N/A" == remind
        if (isNoRemind) {
            calendarCreateBean.telephoneNotify = 1
        }
        view.showTelNotifyVisibility(!isNoRemind)
        view.showTelephoneNotify(calendarCreateBean.telephoneNotify)
        showRemind()
    }

    override fun updateCalendarNotes(notes: String) {
        calendarCreateBean.note = notes
    }

    override fun updateCalendarStatus(status: Boolean) {

    }

    override fun updateCalendarBook(curCalendarBook: UserCalendar) {
        calendarCreateBean.bookId = curCalendarBook.id
        calendarBookId = curCalendarBook.calenderId
        view.showCalendarBook(curCalendarBook.name)
    }

    /**
     * The view and shareUsers get the full members, while the bean gets a new list of just their
     * ids.
     */
    override fun updateShareUser(userIds: ArrayList<MemberBean>) {

        val selectedUserIds = userIds.map { it.id }
        view.showShareList(userIds)
        calendarCreateBean.shareUsers = ArrayList(selectedUserIds)
        shareUsers = userIds
    }

    override fun updateCalendarAddress(address: String) {
        calendarCreateBean.address = address
    }

    /**
     * The bean string is stored before the check, so the comparison is between the stored strings,
     * not DateTime values. A null end counts as "", so any start sorts after it and the end
     * becomes start plus one hour. For example, start 10:00 gives end 11:00.
     */
    override fun updateStartTime(startDate: DateTime) {
        calendarCreateBean.startTime = startDate.toString(FORMAT_NORMAL)
        view.showStartTime(startDate.toString(
                if (calendarCreateBean.isAllday) {
                    FORMAT_ALL_DAY
                } else {
                    FORMAT_NORMAL
                }
        ).replace("周", "星期"))

        if ((calendarCreateBean.startTime?:"") > (calendarCreateBean.endTime?:"") ) {
            // add one hour to endDate
            val newEndTime = startDate.plusHours(1)
            calendarCreateBean.endTime = newEndTime.toString(FORMAT_NORMAL)
            view.showEndTime(newEndTime.toString(
                    if (calendarCreateBean.isAllday) {
                        FORMAT_ALL_DAY
                    } else {
                        FORMAT_NORMAL
                    }
            ).replace("周", "星期"))
        }
    }

    /**
     * An end earlier than the start is replaced by start plus one hour, so start 10:00 with end
     * 9:00 gives 11:00. With no stored start, the start is taken as the end itself and the end is
     * kept.
     */
    override fun updateEndTime(endDate: DateTime) {
        var endTime = endDate
        val startTime = calendarCreateBean.startTime?.let { DateTime.parse(it, FORMAT_NORMAL) } ?: endTime
        if (startTime.compareTo(endTime) > 0) {
            endTime = startTime.plusHours(1)
        }
        calendarCreateBean.endTime = endTime.toString(FORMAT_NORMAL)
        view.showEndTime(endTime.toString(
                if (calendarCreateBean.isAllday) {
                    FORMAT_ALL_DAY
                } else {
                    FORMAT_NORMAL
                }
        ).replace("周", "星期"))
    }

    override fun updateCalendarTitle(title: String) {
        calendarCreateBean.title = title
    }

    /**
     * Because the work is done on a clone, a blank-title rejection leaves the draft unchanged. The
     * check trims the title, but the untrimmed title is what gets sent.
     */
    override fun onAddNewEvent(title: String, address: String, note : String) {
        // build the request from a copy of calendarCreateBean
        val bean = calendarCreateBean.clone()
        if (TextUtils.isEmpty(title.trim())) {
            view.showTitleEmpty()
            return
        }
        bean.title = title

        // Converts the stored FORMAT_NORMAL strings into the "yyyy-MM-dd HH:mm:ss" form sent with
        // the request.
        bean.startTime = DateTime.parse(bean.startTime, FORMAT_NORMAL)
                .toString("yyyy-MM-dd HH:mm:ss")
        bean.endTime = DateTime.parse(bean.endTime, FORMAT_NORMAL)
                .toString("yyyy-MM-dd HH:mm:ss")
        bean.shareUsers = (shareUsers?.map {
            it.id
        }) as ArrayList<String>
        bean.isShowEndTime = true
        bean.address = address
        bean.note = note

        // The subscriber registers itself with addDisposable on creation so the presenter can
        // dispose of it. The view is told the event was created only on a true result, and the
        // toast appears only when from is "calculator".
        module.addCalendar(bean, object : DisposableSubscriberAdapter<Boolean>(view, true) {
            init {
                this@NewCalendarPresenter.addDisposable(this)
            }
            override fun onNext(t: Boolean) {
                if (t) {
                    if (from == "calculator") {
                        ToastUtils.showToast("已同步到日程", true)
                    }
                    view.showCalendarCreate(true)
                }
            }
        })
    }

    /**
     * The picker opens on the stored start or end time, or on now when that time is unset.
     */
    override fun onShowDatePicker(isStartTime: Boolean) {
        val defaultDate: DateTime
        if (isStartTime) {
            defaultDate = calendarCreateBean.startTime?.let { DateTime.parse(it, FORMAT_NORMAL) } ?: DateTime.now()
        } else {
            defaultDate = calendarCreateBean.endTime?.let { DateTime.parse(it, FORMAT_NORMAL) } ?: DateTime.now()
        }
        view.showDatePicker(defaultDate, isStartTime, calendarCreateBean.isAllday)
    }

    override fun onSkipToRemindActivity() {
        // A null reminder is passed on as "N/A".
        view.skipToRemindActivity(null, calendarCreateBean.reminder?:"N/A")
    }

    override fun onSkipToCalendarBookActivity() {
        view.skipToCalendarBookActivity(calendarBookId, "")
    }

    override fun onSkipToShareActivity() {
        view.skipToShareActivity(shareUsers ?: arrayListOf())
    }

    override fun onChangeTelephoneNotify(telephoneNotify: Int) {
        calendarCreateBean.telephoneNotify = telephoneNotify
        view.showTelephoneNotify(telephoneNotify)
    }

    override fun getRemindDetailTime(): String? {
        return calendarCreateBean.customRemindTime
    }

    /**
     * Runs after the property initializers above, so empty already exists here. Without a passed
     * bean, a default draft is built with no reminder and telephoneNotify 1. Given a dateTime on
     * day D at 14:35, the start becomes D 15:00:00 and the end D 16:00:00. Without a dateTime, no
     * times are set and subscribe shows none.
     */
    init {
        calendarCreateBean = createBean
                ?: CalendarCreateBean().apply {
                    isAllday = false
                    isShowEndTime = false
                    reminder = "N/A"
                    telephoneNotify = 1
                    if (dateTime != null) {
                        val start = dateTime.withHourOfDay(DateTime.now().hourOfDay)
                                ?.plusHours(1)
                                ?.withMinuteOfHour(0)
                                ?.withSecondOfMinute(0)
                        if (start != null) {
                            startTime = start.toString(FORMAT_NORMAL)
                            endTime = start.plusHours(1).toString(FORMAT_NORMAL)
                        }
                    }
                }
    }

    /**
     * Maps each reminder code to its display label, and unknown codes get the same label as "N/A".
     * For "custom_remind_time", the label is the first 16 characters of customRemindTime with
     * every "-" turned into ".".
     */
    private fun showRemind() {
        view.showRemind(when(calendarCreateBean.reminder) {
            "N/A" -> "不提醒"
            "b5min" -> "提前5分钟"
            "b15min" -> "提前15分钟"
            "b30min" -> "提前30分钟"
            "b1hour" -> "提前1小时"
            "b2hour" -> "提前2小时"
            "b1day" -> "提前1天"
            "b2day" -> "提前2天"
            "ontime" -> "事件发生时"
            "custom_remind_time" -> {
                (calendarCreateBean.customRemindTime as String).substring(0, 16)
                        .replace("-", ".")
            }
            else -> "不提醒"
        })
    }
}
