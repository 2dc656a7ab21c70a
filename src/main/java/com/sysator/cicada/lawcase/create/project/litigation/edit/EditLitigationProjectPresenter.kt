/*
 * Presents the edit screen for a litigation project. subscribe starts the case-type load. An
 * update first edits the customer beans in place and then sends them through the module. Each
 * subscriber is registered with addDisposable so the base presenter can dispose it.
 */
package com.sysator.cicada.lawcase.create.project.litigation.edit

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.ProjectCreateListBean
import com.sysator.cicada.bean.ProjectUpdateBean

class EditLitigationProjectPresenter(view: EditLitigationProjectContract.View, model: EditLitigationProjectContract.Module)
    : BasePresenterImpl<EditLitigationProjectContract.View, EditLitigationProjectContract.Module>(view, model), EditLitigationProjectContract.Presenter
{
    override fun subscribe() {

        onLoadCaseType()
    }

    override fun onLoadCaseType() {

        module
            .loadCaseType("1", object : DisposableSubscriberAdapter<ProjectCreateListBean>(view, false) {
                override fun onNext(t: ProjectCreateListBean) {

                    view.showProjectScope(t)
                }
            }.apply { addDisposable(this) })
    }

    override fun updateBusinessInfo(projectUpdateBean: ProjectUpdateBean) {

        // The loop must run before the request, because the module serializes these same objects
        // as customer_infos.
        projectUpdateBean.customerInformationsBean
            .newCustomerList
            .forEach {

                if (it.customType == "2") {

                    // Drop any selected organization data for customers of type "2"
                    it.organizationId = null
                    it.organizationSearchBean = null
                    // Clearing the list in place also empties it for any other holder of this
                    // bean.
                    it.enterpriseInfos.clear()
                }
            }

        module
            .updateBusinessInfo(projectUpdateBean, object : DisposableSubscriberAdapter<Boolean>(this.view, false) {
                // The view gets caseCreateTempBean, the local edited state, not data returned by
                // the server.
                override fun onNext(caseBean: Boolean) {

                    this@EditLitigationProjectPresenter.view.showUpdateSuccess(projectUpdateBean.caseCreateTempBean)
                }
            }.apply { addDisposable(this) })
    }
}
