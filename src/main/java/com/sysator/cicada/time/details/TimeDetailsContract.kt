/*
 * Defines the time-entry detail screen's roles: the module fetches one entry by id, the presenter
 * drives it, and the view receives the entry or a status.
 */
package com.sysator.cicada.time.details

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import io.reactivex.subscribers.DisposableSubscriber

/**
 * @describe 工时详情相关MVP接口
 */

interface TimeDetailsContract {

    interface Module : BaseModule {
        /**
         * The result arrives asynchronously through subscriber, not as a return value.
         */
        fun getTimeDetail(timeId: String, subscriber: DisposableSubscriber<TimeDetailsBean>)
    }

    interface View : BaseView {

        fun getTimeDitail(timeDetailsBean: TimeDetailsBean)

        fun showStatus(status: Int, force: Boolean)
    }

    interface Presenter : BasePresenter
}
