/*
 * Passes the view's authorization request to the module and calls back the view when a result
 * arrives.
 */
package com.sysator.cicada.tools.weike

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter

class LoadingWeiKePresenter(view: LoadingWeiKeContract.View, module: LoadingWeiKeContract.Module):
    BasePresenterImpl<LoadingWeiKeContract.View, LoadingWeiKeContract.Module>(view, module),
    LoadingWeiKeContract.Presenter {
    /**
     * Nothing is requested when the presenter starts; work begins only on requestAuthorize.
     */
    override fun subscribe() {

    }

    override fun requestAuthorize() {
        module.requestAuthorize(object : DisposableSubscriberAdapter<Boolean>(view) {
            // Runs for any emitted value, true or false. Errors and completion are left to
            // DisposableSubscriberAdapter.
            override fun onNext(t: Boolean) {
                view.responseAuthorize()
            }
        })
    }
}
