/*
 * Drives the notice list screen: on subscribe it loads the list with history "1", and each list
 * the module emits goes straight to the view.
 */
package com.sysator.cicada.tools.lawfirmnotice.list

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.tools.lawfirmnotice.LawFirmNoticeBean

import java.util.ArrayList

class LawFirmNoticeListPresenter(
    view: LawFirmNoticeListContract.View,
    module: LawFirmNoticeListContract.Module
) : BasePresenterImpl<LawFirmNoticeListContract.View, LawFirmNoticeListContract.Module>(view, module), LawFirmNoticeListContract.Presenter {
    override fun subscribe() {
        // The first load always asks for history "1"; any other value comes only from a direct
        // call.
        requestLawFirmNoticeList("1")
    }

    override fun requestLawFirmNoticeList(history: String) {
        // Only onNext is overridden here, so any other subscriber behaviour comes from
        // DisposableSubscriberAdapter, which is given the view.
        module.getLawFirmNotice(history, object : DisposableSubscriberAdapter<ArrayList<LawFirmNoticeBean>>(view){
            override fun onNext(t: ArrayList<LawFirmNoticeBean>) {
                view.responseLawFirmNoticeList(t)
            }
        })
    }
}
