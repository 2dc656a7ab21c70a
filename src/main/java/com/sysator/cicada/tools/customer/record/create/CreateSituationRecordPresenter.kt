package com.sysator.cicada.tools.customer.record.create

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter

class CreateSituationRecordPresenter(
        view: CreateSituationRecordContract.View,
        module: CreateSituationRecordContract.Module
) : BasePresenterImpl<CreateSituationRecordContract.View, CreateSituationRecordContract.Module>(view, module),
        CreateSituationRecordContract.Presenter {

    override fun subscribe() {

    }

    override fun addSituationRecord(recordBean: SituationRecordBean) {
        module.requestSituationRecord(recordBean, object : DisposableSubscriberAdapter<Boolean>(view)
                {

                    // Any emitted value triggers the view callback; the Boolean itself is not
                    // checked, so false also counts.
                    override fun onNext(t: Boolean?) {
                        view.responseSituationRecord()
                    }

                })
    }
}
