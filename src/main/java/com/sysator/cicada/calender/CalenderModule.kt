/*
 * Sends calendar-entry requests to a remote service and delivers each result to a subscriber
 * supplied by the caller. Every method follows the same path: it builds a request from its
 * arguments, calls one CalendarService method, and chains retryWhen(RetryFilterFun()), a map with
 * one of HttpBodyFun, HttpCodeBooleanFun or HttpCodeFun, and SchedulersTransformer before
 * subscribing. The methods return nothing, so the caller only sees the outcome through the
 * DisposableSubscriber it passed in, and the caller keeps that subscriber for disposal. The only
 * state the methods share is the service instance; no method relies on another having run first.
 */
package com.sysator.cicada.calender

import com.sysator.cicada.bean.CalendarCaseBean
import com.sysator.cicada.bean.CalendarCreateBean
import com.sysator.cicada.bean.ModifyAddress
import com.sysator.cicada.bean.ModifyCalendarTitle
import com.sysator.cicada.bean.ModifyCompleteStatus
import com.sysator.cicada.bean.ModifyEndTime
import com.sysator.cicada.bean.ModifyIsShowEndTime
import com.sysator.cicada.bean.ModifyStartTime
import com.sysator.cicada.bean.UserCalendar
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.HttpCodeBooleanFun
import com.sysator.cicada.http.HttpCodeFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import io.reactivex.subscribers.DisposableSubscriber

/**
 * The type argument of each subscriber has to match what the mapping step produces. HttpBodyFun is
 * used where a bean or list is expected, HttpCodeBooleanFun where Boolean is expected, and
 * HttpCodeFun where Int is expected.
 */
class CalenderModule : CalenderContract.Module {

    /**
     * Created once for each module instance and reused by every request method below.
     */
    private val service = ServiceFactory.create(CalendarService::class.java)

    /**
     * Sends only the id as the call argument, with no map, and maps the response with HttpBodyFun
     * to fill a CalendarCaseBean.
     */
    override fun netCaseDetails(id: String, subscriber: DisposableSubscriber<CalendarCaseBean>) {
        service.getCalendarDetails(id)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    /**
     * hashMapOf with two String pairs infers a String-to-String map. The entry id is sent under
     * "id" and the remindTime text under "reminder" without any change.
     */
    override fun netModifyCalendarRemindTime(id: String, remindTime: String, subscriber: DisposableSubscriber<Boolean>) {
        service.modifyCalendarRemindTime(hashMapOf(Pair("id", id), Pair("reminder", remindTime)))
            .retryWhen(RetryFilterFun())
            .map(HttpCodeBooleanFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    /**
     * The anonymous HashMap subclass with an init block fills the request at construction time.
     * Its values are typed Any, so status goes in as a Boolean, not as text. The other request
     * methods below build their maps the same way.
     */
    override fun netModifyCalendarStatus(id: String, status: Boolean, subscriber: DisposableSubscriber<ModifyCompleteStatus>) {
        service.modifyCalendarStatus(
            object : HashMap<String, Any>() {
                init {
                    put("id", id)
                    put("status", status)
                    // Every status change sends this fixed "client_type" value along with the id
                    // and status.
                    put("client_type", "3")
                }
            }
        )
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    /**
     * The keys are the field names the service receives. Renaming "title" here changes the request
     * sent.
     */
    override fun netModifyCalendarTitle(id: String, title: String, subscriber: DisposableSubscriber<ModifyCalendarTitle>) {
        service.modifyCalendarTitle(
            object : HashMap<String, Any>() {
                init {
                    put("id", id)
                    put("title", title)
                }
            }
        )
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    /**
     * Uses the same "id" and "status" keys as netModifyCalendarStatus but calls a different
     * service method and omits client_type.
     */
    override fun netModifyChange2AllDay(id: String, status: Boolean, subscriber: DisposableSubscriber<ModifyCompleteStatus>) {
        service.modifyCalendarCase2AllDay(
            object : HashMap<String, Any>() {
                init {
                    put("id", id)
                    put("status", status)
                }
            }
        )
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    /**
     * startTime is passed through as a String under "starttime" with no parsing or validation.
     */
    override fun netModifyCalendarStartTime(id: String, startTime: String, subscriber: DisposableSubscriber<ModifyStartTime>) {
        service.modifyCalendarStartTime(
            object : HashMap<String, Any>() {
                init {
                    put("id", id)
                    put("starttime", startTime)
                }
            }
        )
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    /**
     * endTime is sent under "endtime" unchecked. Nothing here compares it with the start time.
     */
    override fun netModifyCalendarEndTime(id: String, endTime: String, subscriber: DisposableSubscriber<ModifyEndTime>) {
        service.modifyCalendarEndTime(
            object : HashMap<String, Any>() {
                init {
                    put("id", id)
                    put("endtime", endTime)
                }
            }
        )
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    /**
     * The Boolean flag goes under "isendtime" and the response is mapped with HttpBodyFun into
     * ModifyIsShowEndTime.
     */
    override fun netModifyIsShowHintEndTime(id: String, isShowEndTime: Boolean, subscriber: DisposableSubscriber<ModifyIsShowEndTime>) {
        service.updateIsShowEndTime(
            object : HashMap<String, Any>() {
                init {
                    put("id", id)
                    put("isendtime", isShowEndTime)
                }
            }
        )
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    /**
     * address is sent as given under "address"; the typed ModifyAddress result comes from
     * HttpBodyFun.
     */
    override fun netModifyCalendarAddress(id: String, address: String, subscriber: DisposableSubscriber<ModifyAddress>) {
        service.modifyCalendarAddress(
            object : HashMap<String, Any>() {
                init {
                    put("id", id)
                    put("address", address)
                }
            }
        )
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    /**
     * The entry id goes under "id" and belong goes under "calendar_id", so belong names the
     * calendar that receives the entry.
     */
    override fun netModifyCalendarBelong(id: String, belong: String, subscriber: DisposableSubscriber<Boolean>) {
        service.changeCalendarBelong(
            object : HashMap<String, Any>() {
                init {
                    put("id", id)
                    put("calendar_id", belong)
                }
            }
        )
            .retryWhen(RetryFilterFun())
            .map(HttpCodeBooleanFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun netShareCalendar(id: String, list: ArrayList<String>, subscriber: DisposableSubscriber<Boolean>) {
        service.shareCalendar(
            object : HashMap<String, Any>() {
                init {
                    put("id", id)
                    // The ArrayList itself is stored as the value, not a joined string. A later
                    // change to that list before the request is serialised could change what gets
                    // sent.
                    put("share_user", list)
                }
            }
        )
            .retryWhen(RetryFilterFun())
            .map(HttpCodeBooleanFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    /**
     * The notes text goes under the key "note". Only a Boolean from HttpCodeBooleanFun reaches the
     * subscriber, not the saved note.
     */
    override fun netModifyNote(id: String, notes: String, subscriber: DisposableSubscriber<Boolean>) {
        service.modifyCalendarNotes(
            object : HashMap<String, Any>() {
                init {
                    put("id", id)
                    put("note", notes)
                }
            }
        )
            .retryWhen(RetryFilterFun())
            .map(HttpCodeBooleanFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    /**
     * Passes the id directly instead of in a map and maps the response with HttpCodeFun, so the
     * subscriber receives an Int.
     */
    override fun netDeleteCalendar(id: String, subscriber: DisposableSubscriber<Int>) {
        service.deleteCalendar(id).retryWhen(RetryFilterFun())
            .map(HttpCodeFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    /**
     * Sends the whole CalendarCreateBean as the request argument instead of a hand-built map.
     */
    override fun addCalendar(calendarCreateBean: CalendarCreateBean, subscriber: DisposableSubscriber<Boolean>) {
        service.addNewCalendarCase(calendarCreateBean).retryWhen(RetryFilterFun())
            .map(HttpCodeBooleanFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    /**
     * Takes no arguments and delivers the user's calendar list as mapped by HttpBodyFun.
     */
    override fun getCalendarBooks(subscriber: DisposableSubscriber<List<UserCalendar>>) {
        service.getUserCalendars().retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)

    }

    /**
     * Unlike the other methods, this one places map before retryWhen. Because retryWhen
     * resubscribes to everything upstream, an error thrown by HttpCodeBooleanFun also goes to
     * RetryFilterFun and can trigger a repeat of the request.
     */
    override fun changeTelephoneNotify(
        calendarId: String,
        telephoneNotify: Int,
        subscriber: DisposableSubscriber<Boolean>,
    ) {
        service.changeTelephoneNotify(
            object : HashMap<String, Any>() {
                init {
                    // This method sends calendarId under "event_id", while the other methods use
                    // "id", and sends the Int status under "new_status".
                    put("event_id", calendarId)
                    put("new_status", telephoneNotify)
                }
            }
        )
            .map(HttpCodeBooleanFun())
            .retryWhen(RetryFilterFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)

    }
}
