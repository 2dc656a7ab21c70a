/*
 * Relays the RegisterTryInfo loaded by the module to the view. subscribe does no setup, so loading
 * starts only when the view calls loadRegisterTryInfo.
 */
package com.sysator.cicada.login.tryregister

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter

class RegisterTryPresenter(view: RegisterTryContract.View, module: RegisterTryContract.Module) :
    BasePresenterImpl<RegisterTryContract.View, RegisterTryContract.Module>(view, module), RegisterTryContract.Presenter {
    override fun subscribe() {
    }

    override fun loadRegisterTryInfo() {
        // The subscriber is built with the view and false. A null item is dropped, so updateResult
        // never receives null.
        module.loadRegisterTryInfo(object : DisposableSubscriberAdapter<RegisterTryInfo>(view, false) {
            override fun onNext(t: RegisterTryInfo?) {
                if (t != null) {
                    view.updateResult(t)
                }
            }
        })
    }
}
