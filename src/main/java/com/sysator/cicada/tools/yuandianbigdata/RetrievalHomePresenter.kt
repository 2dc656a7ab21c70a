/*
 * Forwards view requests to the module and routes each emitted value to one view callback, through
 * an anonymous DisposableSubscriberAdapter bound to the view. subscribe() starts only the token
 * request; authorization and the enable check run only when called. The token and enable-check
 * subscribers pass false as the adapter's second argument.
 */
package com.sysator.cicada.tools.yuandianbigdata

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.CurrentCaseNum
import com.sysator.cicada.bean.YuanDianToken
import com.sysator.cicada.bean.YuandianConfigBean

class RetrievalHomePresenter(view: RetrievalHomeContract.View, module: RetrievalHomeContract.Module)
    : BasePresenterImpl<RetrievalHomeContract.View, RetrievalHomeContract.Module>(view, module),
        RetrievalHomeContract.Presenter {
    override fun subscribe() {
        getYuandianToken()
    }

    private fun getCurrentNum() {
        module.getCurrentCaseNum(object : DisposableSubscriberAdapter<ArrayList<CurrentCaseNum>>(view) {
            override fun onNext(t: ArrayList<CurrentCaseNum>) {
                view.showCurrentNum(t)
            }
        })
    }

    override fun getYuandianToken() {
        module.getYuandianToken(object : DisposableSubscriberAdapter<YuanDianToken>(view, false) {
            override fun onNext(t: YuanDianToken) {
                view.showYuanDianToken(t)
            }
        })
    }

    override fun requestAuthorize() {
        module.requestAuthorize(object : DisposableSubscriberAdapter<Boolean>(view) {
            override fun onNext(t: Boolean) {
                // The emitted Boolean is ignored: any value reaching onNext triggers
                // responseAuthorize.
                view.responseAuthorize()
            }
        })
    }

    override fun checkYuandianEnable() {
        module.checkYuandianEnable(object : DisposableSubscriberAdapter<YuandianConfigBean>(view, false) {
            // A null config is dropped, so onCheckYuandianEnable only gets a non-null bean.
            override fun onNext(t: YuandianConfigBean?) {
                t?.run { view.onCheckYuandianEnable(this) }
            }
        })
    }
}
