/*
 * Declares the home screen's MVP contract. The presenter starts fetches of project counts,
 * customer counts and the latest calendar event. The module runs each request against a subscriber
 * it is given, and the results reach the view through its three setters.
 */
package com.sysator.cicada.home

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.CustomerCountVO
import com.sysator.cicada.bean.LatelyCalendarEventVO
import com.sysator.cicada.bean.ProjectCountVO
import com.sysator.cicada.http.ApiResponse
import io.reactivex.subscribers.DisposableSubscriber

/**
 * 首页
 */
class HomeContract {

    interface View : BaseView {
        fun setProjectCount(projectCountVO: ProjectCountVO)
        fun setCustomerCount(customerCountVO: CustomerCountVO)
        fun setLatelyCalendarEvent(latelyCalendarEventVO: LatelyCalendarEventVO)
    }

    interface Presenter : BasePresenter {
        /**
         * Project and customer counts show loading by default; the calendar event fetch does not.
         */
        fun getProjectCount(isShowLoad: Boolean = true)
        fun getCustomerCount(isShowLoad: Boolean = true)
        fun getLatelyCalendarEvent(isShowLoad: Boolean = false)
    }

    interface Module : BaseModule {
        fun getProjectCount(subscriber: DisposableSubscriberAdapter<ApiResponse<ProjectCountVO>>)
        fun getCustomerCount(subscriber: DisposableSubscriberAdapter<ApiResponse<CustomerCountVO>>)
        /**
         * Unlike the other two methods, this one takes a plain DisposableSubscriber rather than a
         * DisposableSubscriberAdapter.
         */
        fun getLatelyCalendarEvent(subscriber: DisposableSubscriber<ApiResponse<LatelyCalendarEventVO>>)
    }
}
