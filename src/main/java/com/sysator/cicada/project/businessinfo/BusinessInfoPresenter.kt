/*
 * Connects the business info view to its module: an update is passed to the module, and each
 * emission from it tells the view that the update succeeded.
 */
package com.sysator.cicada.project.businessinfo

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.ProjectUpdateBean

class BusinessInfoPresenter(view: BusinessInfoContract.View, module: BusinessInfoContract.Module) : BasePresenterImpl<BusinessInfoContract.View, BusinessInfoContract.Module>(view, module),
        BusinessInfoContract.Presenter {
    override fun updateBusinessInfo(projectUpdateBean: ProjectUpdateBean) {
        val subscriber = object : DisposableSubscriberAdapter<Boolean>(view, false) {
            // The emitted Boolean is never read. The view gets the locally edited
            // caseCreateTempBean, not data returned by the server.
            override fun onNext(caseBean: Boolean) {
                view.showUpdateSuccess(projectUpdateBean.caseCreateTempBean)
            }
        }
        // The subscriber is registered before the request starts, so disposing the presenter can
        // cancel a request that is still running.
        addDisposable(subscriber)
        module.updateBusinessInfo(projectUpdateBean, subscriber)
    }

    override fun subscribe() {

    }
}
