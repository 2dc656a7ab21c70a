/*
 * Connects the feedback view to its module. commit forwards the request with a subscriber that
 * passes the Boolean result to view.commitSuccess, and errors also end in commitSuccess(false).
 * subscribe and unSubscribe do nothing here.
 */
package com.sysator.cicada.personal.feedback

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter

class FeedbackPresenter(view: FeedbackContract.View, module: FeedbackContract.Module) : BasePresenterImpl<FeedbackContract.View, FeedbackContract.Module>(view, module), FeedbackContract.Presenter {
    override fun commit(type: Int, content: String, version: String) {

        // addDisposable runs in the subscriber's init block, so it is registered before the module
        // subscribes it to the request.
        module.commit(type, content, version, object : DisposableSubscriberAdapter<Boolean>(view, false) {
            init {
                addDisposable(this)
            }

            override fun onNext(t: Boolean) {
                view.commitSuccess(t)
            }

            override fun onError(t: Throwable) {
                // super.onError runs first. The error path also reports false, so the view still
                // hides its loading state.
                super.onError(t)
                view.commitSuccess(false)
            }
        })
    }


    override fun subscribe() {
    }

    override fun unSubscribe() {
    }
}
