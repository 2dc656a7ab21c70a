/*
 * Loads the detail of the time entry whose id the presenter was built with once subscribe() is
 * called, and passes the result to the view.
 */
package com.sysator.cicada.time.details

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter

/**
 * @describe 工时详情Presenter
 */
class TimeDetailsPresenter(view: TimeDetailsContract.View, module: TimeDetailsContract.Module, private val timeId: String) :
    BasePresenterImpl<TimeDetailsContract.View, TimeDetailsContract.Module>(
        view,
        module
    ),
    TimeDetailsContract.Presenter {

    override fun subscribe() {
        getDetailTime(timeId)
    }

    private fun getDetailTime(timeId: String) {
        // Only onNext is overridden here, and the other callbacks come from
        // DisposableSubscriberAdapter, which is given the view.
        module.getTimeDetail(timeId, object : DisposableSubscriberAdapter<TimeDetailsBean>(view) {
            override fun onNext(t: TimeDetailsBean) {
                view.getTimeDitail(t)
            }
        })
    }
}
