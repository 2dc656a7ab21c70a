/*
 * Turns the timer button's requests into module calls and reports each successful result to the
 * view through the matching callback. Every call creates a one-off subscriber, registers it with
 * addDisposable from BasePresenterImpl and overrides only onNext, so this class itself never calls
 * the view on failure; any error handling is left to DisposableSubscriberAdapter.
 */
package com.sysator.cicada.cooperate.activity.timer

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.cooperate.entity.EmptyApiResponse
import com.sysator.cicada.time.CurrentTimeBean

class TimerButtonPresenter(view: TimerButtonContract.View, module: TimerButtonContract.Module) : BasePresenterImpl<TimerButtonContract.View, TimerButtonContract.Module>(
        view, module),
        TimerButtonContract.Presenter {

    override fun subscribe() {

    }

    override fun requestGoOnTime() {

        // Built with a second argument of false, as is the subscriber in loadExistTime; the stop,
        // cancel and begin subscribers use the one-argument constructor.
        module.continueTime(object : DisposableSubscriberAdapter<EmptyApiResponse>(view,false) {
            override fun onNext(t: EmptyApiResponse) {
                view.goonTime()
            }

        }.apply { addDisposable(this) })

    }

    override fun requestStopTime() {
        module.stopTime(object : DisposableSubscriberAdapter<EmptyApiResponse>(view) {
            override fun onNext(t: EmptyApiResponse) {
                view.stopTime()
            }

        }.apply { addDisposable(this) })

    }

    override fun requestCancelTime() {
         module.cancelTime(object :DisposableSubscriberAdapter<EmptyApiResponse>(view){
             override fun onNext(t: EmptyApiResponse) {
                 view.cancelTime()
             }

         }.apply { addDisposable(this) })
    }

    override fun requestBeginTime() {
        module.startTime(object :DisposableSubscriberAdapter<EmptyApiResponse>(view){
            override fun onNext(t: EmptyApiResponse) {
                view.startTime()
            }

        }.apply { addDisposable(this) })
    }

    override fun loadExistTime() {
        module.loadExistTime(object :DisposableSubscriberAdapter<CurrentTimeBean>(view,false){
            // The value is declared nullable; a null CurrentTimeBean is ignored, and
            // onExistTimeLoaded is not called.
            override fun onNext(t: CurrentTimeBean?) {
                t?.let { view.onExistTimeLoaded(it) }
            }

        }.apply { addDisposable(this) })
    }
}
