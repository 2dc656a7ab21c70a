/*
 * Bridges the edit-time view and its module: each call hands the module a subscriber bound to the
 * view, registers it with addDisposable and turns a result into a view callback. The presenter
 * keeps no state, and subscribe starts nothing, so categories load only when the view asks.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.time

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.cooperate.entity.EditTimeBean
import com.sysator.cicada.cooperate.entity.EmptyApiResponse
import com.sysator.cicada.tools.finance.single.SingleItemBean

class EditTimePresenter(view: EditTimeContract.View, module: EditTimeContract.Module) : BasePresenterImpl<EditTimeContract.View, EditTimeContract.Module>(view, module), EditTimeContract.Presenter {

    override fun loadTimerCategory() {
        module.loadTimerCategory(object : DisposableSubscriberAdapter<ArrayList<SingleItemBean>>(getView()) {
            override fun onNext(t: ArrayList<SingleItemBean>?) {
                // A null category list is ignored and the view is not called.
                t?.let { view.onTimerCategoryLoaded(it) }
            }
        }.also { addDisposable(it) })
    }

    override fun addWorkTimer(bean: EditTimeBean, saveManual: Boolean) {
        module.addWorkTimer(bean, saveManual, object : DisposableSubscriberAdapter<EmptyApiResponse>(getView()) {
            override fun onNext(t: EmptyApiResponse?) {
                // The response body is not read; reaching onNext counts as success.
                view.onWorkTimeAddSuccess()
            }
        }.also { addDisposable(it) })
    }

    override fun editTime(bean: EditTimeBean) {
        module.editTime(bean, object : DisposableSubscriberAdapter<EmptyApiResponse>(getView()) {
            override fun onNext(t: EmptyApiResponse) {
                view.onEditSuccess()
            }
        }.also { addDisposable(it) })
    }

    override fun subscribe() {
        // do nothing
    }

}
