/*
 * Defines the MVP contract for the time detail screen: the View receives the loaded record and the
 * delete confirmation, the Presenter accepts load and delete requests, and the Module runs each
 * request and reports through the subscriber it is given.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.time

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.time.details.TimeDetailsBean

interface TimeDetailContract {
    interface View : BaseView {
        fun onTimeDetailLoaded(timeDetail: TimeDetailsBean)
        fun onTimeDeleteSuccess()
    }

    interface Presenter : BasePresenter {
        fun loadTimeDetail(timeId: String)
        fun deleteTime(timeId: String?)
    }

    interface Module : BaseModule {
        fun loadTimeDetail(timeId: String, subscriber: DisposableSubscriberAdapter<TimeDetailsBean>)
        fun deleteTimeId(timeId: String?, subscriber: DisposableSubscriberAdapter<Boolean>)
    }
}
