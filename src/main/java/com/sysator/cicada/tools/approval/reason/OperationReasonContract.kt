/*
 * Defines the MVP contract for the reason picker. The module fetches (id, name) pairs for an
 * operation code into a subscriber, and the view receives them through showReasons.
 */
package com.sysator.cicada.tools.approval.reason

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView

import io.reactivex.subscribers.DisposableSubscriber

interface OperationReasonContract {
    interface View : BaseView {
        fun showReasons(reasons: ArrayList<Pair<String, String>>)
    }

    interface Module : BaseModule {
        fun getReasons(operation: Int, subscriber: DisposableSubscriber<ArrayList<Pair<String, String>>>)
    }

    interface Presenter : BasePresenter
}
