/*
 * Declares the view, presenter and module roles of the timer button, as implemented by
 * TimerButtonPresenter and TimerButtonModule. Each presenter request calls one module method, and
 * that call's success triggers one view callback: requestGoOnTime leads to continueTime and then
 * goonTime, requestStopTime to stopTime, requestCancelTime to cancelTime, requestBeginTime to
 * startTime, and loadExistTime to onExistTimeLoaded.
 */
package com.sysator.cicada.cooperate.activity.timer

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.cooperate.entity.EmptyApiResponse
import com.sysator.cicada.time.CurrentTimeBean

interface TimerButtonContract {

    interface View : BaseView {

        fun stopTime()

        fun goonTime()

        fun cancelTime()

        fun startTime()

        /**
         * Called only with a non-null value, since the presenter drops a null result.
         */
        fun onExistTimeLoaded(currentTimeBean: CurrentTimeBean)
    }

    interface Presenter : BasePresenter {

        fun requestGoOnTime()

        fun requestStopTime()

        fun requestCancelTime()

        fun requestBeginTime()

        fun loadExistTime()
    }

    interface Module : BaseModule {

        fun stopTime(subscriber: DisposableSubscriberAdapter<EmptyApiResponse>)

        fun continueTime(subscriber: DisposableSubscriberAdapter<EmptyApiResponse>)

        fun cancelTime(subscriber: DisposableSubscriberAdapter<EmptyApiResponse>)

        fun startTime(subscriber: DisposableSubscriberAdapter<EmptyApiResponse>)

        fun loadExistTime(subscriber: DisposableSubscriberAdapter<CurrentTimeBean>)
    }
}
