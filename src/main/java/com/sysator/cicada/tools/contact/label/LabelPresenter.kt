/*
 * Loads labels as soon as the presenter is subscribed and passes each emitted list to the view,
 * while failures are swallowed.
 */
package com.sysator.cicada.tools.contact.label

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter

class LabelPresenter(view: LabelContact.View, module: LabelContact.Module) : BasePresenterImpl<LabelContact.View, LabelContact.Module>(view, module), LabelContact.Presenter {

    override fun subscribe() {
        onGetLabels()
    }

    override fun onGetLabels() {
        val subscriber = object : DisposableSubscriberAdapter<MutableList<String>>(view, false) {
            override fun onNext(t: MutableList<String>) {
                view.showLabelList(t)
            }

            override fun onError(t: Throwable) {
                // errors are ignored
            }
        }
        // Registering the subscriber before starting the request lets the base class dispose of it
        // even while the request is still in flight.
        addDisposable(subscriber)
        module.getLabels(subscriber)
    }
}
