/*
 * Declares the MVP pieces for this feature. The presenter takes one bean through updateData, and
 * the module sends it with one of two uploads and reports the response through the subscriber. The
 * view receives a bean back through responseShowView.
 */
package com.sysator.cicada.tools.transport_resource

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.CaseResourceResponese
import com.sysator.cicada.bean.CaseResourceTransportBean

import io.reactivex.subscribers.DisposableSubscriber

/** 案件资源转让*/
interface CaseResourceContract {
    interface View : BaseView {
        fun responseShowView(caseRBean: CaseResourceTransportBean)
    }

    interface Moudle : BaseModule {
        fun uploadCaseResourceTransport(bean: CaseResourceTransportBean, subscriber: DisposableSubscriber<CaseResourceResponese>)
        fun uploadAcceptCaseResourceTransport(bean: CaseResourceTransportBean,subscriber: DisposableSubscriber<CaseResourceResponese>)
    }

    interface Presenter : BasePresenter {
        fun updateData(caseRBean : CaseResourceTransportBean)
    }
}
