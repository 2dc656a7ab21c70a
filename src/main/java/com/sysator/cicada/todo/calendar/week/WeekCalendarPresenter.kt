/*
 * Presenter for the week calendar that loads filters when subscribed and saves config on demand.
 * getFilterInfo flattens the checked books of every filter into choiceCalendar as (book type, id)
 * pairs, then hands the view either just that selection on the initial load or the full filters as
 * well; putCalendarConfig notifies the view once the module reports the save.
 */
package com.sysator.cicada.todo.calendar.week

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.todo.calendar.CalendarBook
import com.sysator.cicada.todo.calendar.CalendarConfigBean
import com.sysator.cicada.todo.calendar.filter.CalendarFilterBean

import java.util.ArrayList

class WeekCalendarPresenter(view: WeekCalendarContract.View, module: WeekCalendarContract.Module, val currentTime: String) : BasePresenterImpl<WeekCalendarContract.View, WeekCalendarContract.Module>(view, module), WeekCalendarContract.Presenter {
    /**
     * Passed to the view by reference and cleared and refilled on each filter response, so a list
     * the view already holds changes on the next load.
     */
    internal val choiceCalendar = ArrayList<CalendarBook>()

    override fun subscribe() {
        getFilterInfo(true)
    }

    override fun getFilterInfo(isInit: Boolean) {
        module.requestFilterInfo(object : DisposableSubscriberAdapter<ArrayList<CalendarFilterBean>>(view) {
            override fun onNext(t: ArrayList<CalendarFilterBean>) {
                choiceCalendar.clear()
                t.forEach {
                    it.calendarBook.forEach { book ->
                        if (book.checked) {
                            choiceCalendar.add(CalendarBook(it.calendarBookType, book.id))
                        }
                    }
                }
                if (isInit){
                    view.responseFilterChoice(choiceCalendar)
                }else{
                    view.responseFilterInfo(t, choiceCalendar)
                }
            }
        })
    }

    override fun putCalendarConfig(calendarConfigBean: CalendarConfigBean) {
        module.requestCalendarConfig(calendarConfigBean, object : DisposableSubscriberAdapter<Boolean>(view) {
            override fun onNext(t: Boolean) {
                view.responseCalendarConfig()
            }
        })
    }
}
