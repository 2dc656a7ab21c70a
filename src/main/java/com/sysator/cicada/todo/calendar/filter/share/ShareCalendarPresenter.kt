/*
 * Connects the view's save request to the module. It forwards the book and, on the module's
 * result, calls back into the view. It keeps no subscriptions of its own.
 */
package com.sysator.cicada.todo.calendar.filter.share

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.todo.calendar.filter.CalendarBook

/**
 * 分享Presenter
 * */
class ShareCalendarPresenter(view:ShareCalendarContract.View,module:ShareCalendarContract.Module):BasePresenterImpl<ShareCalendarContract.View,ShareCalendarContract.Module>(view,module),ShareCalendarContract.Presenter {
    /*
    * 编辑日历
    * */
    override fun editCalender(calendarBook: CalendarBook){
        module.requestEditCalender(calendarBook,object:DisposableSubscriberAdapter<Boolean>(view){
            // Any emitted value, true or false, triggers the view's success callback. Other
            // subscriber events are left to DisposableSubscriberAdapter.
            override fun onNext(t: Boolean) {
                view.responseEditCalender()
            }
        })
    }
     /*
     * 订阅
     * */
    override fun subscribe(){
        //不需要订阅
    }
}
