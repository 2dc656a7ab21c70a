/*
 * Groups the MVP roles for the trial-registration screen. The presenter asks the module to load
 * RegisterTryInfo through a subscriber, and the view receives the result in updateResult.
 */
package com.sysator.cicada.login.tryregister

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter

interface RegisterTryContract {

    interface View : BaseView {
        fun updateResult(t: RegisterTryInfo)
    }

    interface Presenter : BasePresenter {
        fun loadRegisterTryInfo()
    }

    interface Module : BaseModule {
        fun loadRegisterTryInfo(subscriber: DisposableSubscriberAdapter<RegisterTryInfo>)
    }
}
