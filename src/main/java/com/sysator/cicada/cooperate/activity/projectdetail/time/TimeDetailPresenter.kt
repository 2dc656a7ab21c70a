/*
 * Bridges the time detail view and its module. Each request builds a DisposableSubscriberAdapter
 * bound to the view, registers it with addDisposable and only then hands it to the module. On
 * onNext, the subscriber forwards the result to the matching view callback.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.time

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.time.details.TimeDetailsBean

class TimeDetailPresenter(view: TimeDetailContract.View, module: TimeDetailContract.Module)
    : BasePresenterImpl<TimeDetailContract.View, TimeDetailContract.Module>(view, module), TimeDetailContract.Presenter {
    override fun loadTimeDetail(timeId: String) {
        val module = this.module
        val subscriber = object : DisposableSubscriberAdapter<TimeDetailsBean>(view) {
            override fun onNext(t: TimeDetailsBean?) {
                // A null item is dropped without calling the view.
                t?.let {
                    this@TimeDetailPresenter.view.onTimeDetailLoaded(it)
                }
            }
        }
        // Registered before the module starts the request.
        addDisposable(subscriber)
        module.loadTimeDetail(timeId, subscriber)
    }

    override fun deleteTime(timeId: String?) {
        val module = this.module
        val subscriber = object : DisposableSubscriberAdapter<Boolean>(view) {
            // The emitted Boolean is not inspected; any emission is reported to the view as
            // success.
            override fun onNext(t: Boolean) {
                this@TimeDetailPresenter.view.onTimeDeleteSuccess()
            }
        }
        addDisposable(subscriber)
        module.deleteTimeId(timeId, subscriber)
    }

    /**
     * No work happens here; loading starts from the activity's initView.
     */
    override fun subscribe() {
    }
}
