/*
 * Defines the MVP contract for the customer-info conflict check. The View asks the Presenter, the
 * Presenter passes the request to the Module, and the result returns to the View through
 * updateConflictResult.
 */
package com.sysator.cicada.cooperate.activity.create

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.cooperate.entity.CheckConflictRequest
import com.sysator.cicada.lawcase.create.conflict.ConflictBean

interface ProjectCustomerInfoContract {

    interface Presenter : BasePresenter {
        fun checkConflict(checkConflictRequest: CheckConflictRequest)
    }

    interface View : BaseView {
        fun updateConflictResult(t: ConflictBean?)
    }

    interface Module : BaseModule {
        fun checkConflict(checkConflictRequest: CheckConflictRequest, subscriber: DisposableSubscriberAdapter<ConflictBean>)
    }
}
