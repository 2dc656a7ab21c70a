/*
 * Declares the three MVP roles for the service introduction screen. The model fetches a list of
 * CaseIntroducerBean into a DisposableSubscriber, and the view receives that list through
 * showSuccessData.
 */
package com.sysator.cicada.tools.transport_resource.introduce_service

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.CaseIntroducerBean

import io.reactivex.subscribers.DisposableSubscriber

interface CaseIntroduceServiceContract {
    interface View : BaseView {
        fun showSuccessData(t: ArrayList<CaseIntroducerBean>)
    }

    interface Moudle : BaseModule {
        fun getCaseResourcerTransport(subscriber: DisposableSubscriber<ArrayList<CaseIntroducerBean>>)
    }

    interface Presenter : BasePresenter
}
