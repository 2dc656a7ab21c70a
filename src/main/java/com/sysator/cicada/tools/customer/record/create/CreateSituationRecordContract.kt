/*
 * Splits creating a situation record into three roles: the presenter accepts a
 * SituationRecordBean, the module sends it and reports a Boolean to a subscriber, and the view is
 * called back afterwards.
 */
package com.sysator.cicada.tools.customer.record.create

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView

import io.reactivex.subscribers.DisposableSubscriber

interface CreateSituationRecordContract {

    interface View : BaseView {
        fun responseSituationRecord()
    }

    interface Presenter : BasePresenter {
        fun addSituationRecord(recordBean: SituationRecordBean)
    }

    interface Module : BaseModule {
        fun requestSituationRecord(recordBean: SituationRecordBean, subscriber: DisposableSubscriber<Boolean>)
    }
}
