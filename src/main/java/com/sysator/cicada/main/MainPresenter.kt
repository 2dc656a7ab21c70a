/*
 * Turns main-screen requests into module calls, giving each one a DisposableSubscriberAdapter
 * whose onNext forwards the result to one view callback. subscribe() starts only the unread-count
 * request; the other requests run when the view calls them. The notification-count and case-source
 * requests register their subscriber with addDisposable before starting, and the rest do not.
 */
package com.sysator.cicada.main

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.CaseSourceStatisticsVO
import com.sysator.cicada.time.CurrentTimeBean

class MainPresenter(view: MainContract.View,module: MainContract.Module): BasePresenterImpl<MainContract.View,MainContract.Module>(view, module), MainContract.Presenter{
    override fun subscribe() {
        onGetNotificationCount()
    }

    override fun onGetNotificationCount() {
        getModule().run {
            val subscriber = object : DisposableSubscriberAdapter<Int>(view, false) {
                override fun onNext(t: Int) {
                    getView().showNotificationCount(t)
                }
            }
            // Registered before the module subscribes it, so the subscriber is tracked before any
            // emission can arrive.
            addDisposable(subscriber)
            getNotificationCount(subscriber)
        }
    }

    override fun getCurrentTime() {
        getModule().getCurrentTime(object : DisposableSubscriberAdapter<CurrentTimeBean>(getView(), false){
            override fun onNext(t: CurrentTimeBean) {
                view.getCurrentTime(t)
            }
        })
    }

    override fun requestCancelTime() {
        // Unlike the count, time and statistics requests, the four timing requests below use the
        // adapter's default second argument instead of false.
        getModule().getCancelTime(object : DisposableSubscriberAdapter<Boolean>(getView()){
            // Called on any emitted value, true or false; the same holds for the start, go-on and
            // stop requests below.
            override fun onNext(t: Boolean) {
                view.cancelTime()
            }
        })
    }

    override fun requestBeginTime() {
        getModule().getStartTime(object : DisposableSubscriberAdapter<Boolean>(getView()){
            override fun onNext(t: Boolean) {
                view.startTime()
            }
        })
    }

    override fun requestGoOnTime() {
        getModule().getOperationTime(2,object : DisposableSubscriberAdapter<Boolean>(getView()){
            override fun onNext(t: Boolean) {
                view.goonTime()
            }
        })
    }

    override fun requestStopTime() {
        getModule().getOperationTime(1,object : DisposableSubscriberAdapter<Boolean>(getView()){
            override fun onNext(t: Boolean) {
                view.stopTime()
            }
        })
    }

    override fun requestUploadPageStatistics(functionType: Int) {
        getModule().uploadPageStatistics(functionType,object : DisposableSubscriberAdapter<Boolean>(getView(), false){
            // The Boolean result is ignored, and the upload has no view callback.
            override fun onNext(t: Boolean) {
            }
        })
    }

    override fun getCaseSourceStatistics() {
        getModule().run {
            val subscriber = object : DisposableSubscriberAdapter<CaseSourceStatisticsVO>(view, false) {
                override fun onNext(t: CaseSourceStatisticsVO) {
                    getView().setCaseSourceStatistics(t)
                }
            }
            addDisposable(subscriber)
            getCaseSourceStatistics(subscriber)
        }
    }


}
