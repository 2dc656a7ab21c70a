/*
 * Contract for the case registration table. The presenter takes a project id, and the module
 * fetches the table into a subscriber of NobodyConverterFactory.NoBodyEntity. The view only
 * switches whether information is shown.
 */
package com.sysator.cicada.lawcase.information

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.http.NobodyConverterFactory

import io.reactivex.subscribers.DisposableSubscriber

/**
 * 案情登记表的Contract
 */

interface ProjectInformationContract {

    interface View : BaseView {
        fun showInfo(isShow: Boolean)
    }

    interface Presenter : BasePresenter {
        fun getCaseRegistrationTable(projectId: String)
    }

    interface Module : BaseModule {
        fun getCaseRegistrationTable(projectId: String, subscriber: DisposableSubscriber<NobodyConverterFactory.NoBodyEntity>)
    }

}
