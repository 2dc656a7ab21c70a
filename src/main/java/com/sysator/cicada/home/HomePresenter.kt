/*
 * Runs the home screen's three fetches. Each method builds a subscriber that sends non-null
 * response data to the matching view setter, registers it with addDisposable, then hands it to the
 * module to start the request. Apart from the view and module held by BasePresenterImpl, no state
 * is kept.
 */
package com.sysator.cicada.home

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.CustomerCountVO
import com.sysator.cicada.bean.LatelyCalendarEventVO
import com.sysator.cicada.bean.ProjectCountVO
import com.sysator.cicada.http.ApiResponse

/**
 * P
 */
class HomePresenter(view: HomeContract.View, module: HomeContract.Module) : BasePresenterImpl<HomeContract.View, HomeContract.Module>(view, module), HomeContract.Presenter {

    /**
     * Nothing is fetched here; a fetch starts only when its get method is called.
     */
    override fun subscribe() {
    }

    override fun getProjectCount(isShowLoad: Boolean) {
        val subscriber = object : DisposableSubscriberAdapter<ApiResponse<ProjectCountVO>>(view, isShowLoad) {
            override fun onNext(t: ApiResponse<ProjectCountVO>?) {
                // A null response or null data is dropped with no view call.
                t?.let {
                    it.data?.let {
                        view.setProjectCount(it)
                    }
                }
            }
        }
        // The subscriber is registered before the module call, so it is already tracked when the
        // request starts emitting.
        addDisposable(subscriber)
        module.getProjectCount(subscriber)
    }

    override fun getCustomerCount(isShowLoad: Boolean) {
        val subscriber = object : DisposableSubscriberAdapter<ApiResponse<CustomerCountVO>>(view, isShowLoad) {
            override fun onNext(t: ApiResponse<CustomerCountVO>?) {
                t?.let {
                    it.data?.let {
                        view.setCustomerCount(it)
                    }
                }
            }
        }
        addDisposable(subscriber)
        module.getCustomerCount(subscriber)
    }

    override fun getLatelyCalendarEvent(isShowLoad: Boolean) {
        val subscriber = object : DisposableSubscriberAdapter<ApiResponse<LatelyCalendarEventVO>>(view) {
            override fun onNext(t: ApiResponse<LatelyCalendarEventVO>) {
                t.data?.let {
                    view.setLatelyCalendarEvent(it)
                }
            }
        }
        addDisposable(subscriber)
        module.getLatelyCalendarEvent(subscriber)
    }
}
