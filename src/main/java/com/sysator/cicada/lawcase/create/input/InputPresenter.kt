/*
 * Loads the case types as soon as the presenter is subscribed. It uses the projectScope given at
 * construction as the business type and passes each result to the view.
 */
package com.sysator.cicada.lawcase.create.input

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.ProjectCreateListBean

class InputPresenter(
    view: InputContract.View,
    module: InputContract.Module,
    private val projectScope: String
) : BasePresenterImpl<InputContract.View, InputContract.Module>(
    view,
    module
), InputContract.Presenter {

    override fun subscribe() {
        onLoadCaseType()
    }

    override fun onLoadCaseType() {
        // Throws at once if the presenter holds no module.
        val module = module!!
        val subscriber = object : DisposableSubscriberAdapter<ProjectCreateListBean>(view, false) {
            override fun onNext(bean: ProjectCreateListBean) {
                view?.showProjectScope(bean)
            }
        }
        // The subscriber is registered through addDisposable before the request starts, so it is
        // tracked before anything can be emitted.
        addDisposable(subscriber)
        module.loadCaseType(projectScope, subscriber)
    }
}
