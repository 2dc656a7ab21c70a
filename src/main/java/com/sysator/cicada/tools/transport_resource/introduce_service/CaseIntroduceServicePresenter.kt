/*
 * Loads the introducer list when subscribe() is called and hands it to the view. getResource gives
 * the model a DisposableSubscriberAdapter built with the view and false. Only onNext is
 * overridden, forwarding each emitted list to showSuccessData.
 */
package com.sysator.cicada.tools.transport_resource.introduce_service

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.CaseIntroducerBean

class CaseIntroduceServicePresenter(v: CaseIntroduceServiceContract.View, m: CaseIntroduceServiceMoudle) : BasePresenterImpl<CaseIntroduceServiceContract.View, CaseIntroduceServiceContract.Moudle>(v, m), CaseIntroduceServiceContract.Presenter {
    override fun subscribe() {
        getResource()
    }

    private fun getResource() {
        module.getCaseResourcerTransport(object : DisposableSubscriberAdapter<ArrayList<CaseIntroducerBean>>(view, false) {
            override fun onNext(t: ArrayList<CaseIntroducerBean>) {
                view.showSuccessData(t)
            }
        })
    }
}
