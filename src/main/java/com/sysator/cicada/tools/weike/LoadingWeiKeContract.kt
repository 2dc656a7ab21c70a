/*
 * Defines the MVP pieces for the authorization step. The presenter's requestAuthorize drives the
 * module's request, and the view's responseAuthorize is called when a result comes back.
 */
package com.sysator.cicada.tools.weike

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import io.reactivex.subscribers.DisposableSubscriber

interface LoadingWeiKeContract {
    interface View: BaseView {
        fun responseAuthorize()
    }

    interface Presenter: BasePresenter {
        fun requestAuthorize()
    }

    interface Module: BaseModule {
        fun requestAuthorize(subscriber: DisposableSubscriber<Boolean>)
    }
}
