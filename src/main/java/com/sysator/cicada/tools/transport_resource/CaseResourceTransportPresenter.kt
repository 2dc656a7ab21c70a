/*
 * Uploads a CaseResourceTransportBean through the module and reports the result to the view. The
 * type value chooses which of the two module upload calls is used. Both branches attach the same
 * kind of subscriber. On success the view receives the bean it submitted, not the server response.
 * On failure the base error handling runs, then a toast shows the message. subscribe does nothing,
 * so no data loads on start.
 */
package com.sysator.cicada.tools.transport_resource

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.CaseResourceResponese
import com.sysator.cicada.bean.CaseResourceTransportBean
import com.sysator.cicada.utils.ToastUtils

class CaseResourceTransportPresenter(view: CaseResourceContract.View,caseResourceModule: CaseResourceModule, val type: Int) : BasePresenterImpl<CaseResourceContract.View, CaseResourceContract.Moudle>(view, caseResourceModule), CaseResourceContract.Presenter {

    override fun updateData(caseRBean: CaseResourceTransportBean) {
        // Any nonzero type, such as 1 or -1, uses the accept upload; only 0 uses the plain upload.
        if (type != 0){
            module.uploadAcceptCaseResourceTransport(caseRBean, object :DisposableSubscriberAdapter<CaseResourceResponese>(view, true){
                override fun onNext(t: CaseResourceResponese) {
                    view.responseShowView(caseRBean)
                }
                override fun onError(t: Throwable?) {
                    super.onError(t)
                    // A null throwable or a null message shows an empty toast text.
                    ToastUtils.showToast(t?.message ?: "")
                }
            })
        }else{
            module.uploadCaseResourceTransport(caseRBean, object :DisposableSubscriberAdapter<CaseResourceResponese>(view, true){
                override fun onNext(t: CaseResourceResponese) {
                    view.responseShowView(caseRBean)
                }
                override fun onError(t: Throwable?) {
                    super.onError(t)
                    ToastUtils.showToast(t?.message ?: "")
                }
            })
        }
    }
    override fun subscribe() {
    }

}
