/*
 * Connects the create-record view and module. addSituationRecord hands the bean to the module with
 * a subscriber built on DisposableSubscriberAdapter bound to the view, and the view's
 * responseSituationRecord runs once the module emits true.
 */
package com.sysator.cicada.tools.customer.record.create

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter

class CreateSituationRecordPresenter(
        view: CreateSituationRecordContract.View,
        module: CreateSituationRecordContract.Module
) : BasePresenterImpl<CreateSituationRecordContract.View, CreateSituationRecordContract.Module>(view, module),
        CreateSituationRecordContract.Presenter {

    /**
     * Nothing is loaded up front; work begins only when addSituationRecord is called.
     */
    override fun subscribe() {

    }

    override fun addSituationRecord(recordBean: SituationRecordBean) {
        module.requestSituationRecord(recordBean, object : DisposableSubscriberAdapter<Boolean>(view)
                {

                    // Only a true value triggers the view callback; false or null is ignored.
                    override fun onNext(t: Boolean?) {
                        if (t == true) {
                            view.responseSituationRecord()
                        }
                    }

                })
    }
}
