/*
 * Connects the edit view to the module. On subscribe it loads the case types and shows them as
 * project-scope options. On update it first strips organization data from some customers, then
 * sends the update and tells the view when a value comes back. Each subscriber is registered with
 * addDisposable before its request starts.
 */
package com.sysator.cicada.lawcase.create.project.special.edit

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.ProjectCreateListBean
import com.sysator.cicada.bean.ProjectUpdateBean

class EditSpecialProjectPresenter(view: EditSpecialProjectContract.View, model: EditSpecialProjectContract.Module) : BasePresenterImpl<EditSpecialProjectContract.View, EditSpecialProjectContract.Module>(view, model), EditSpecialProjectContract.Presenter {

    override fun subscribe() {
        onLoadCaseType()
    }

    override fun onLoadCaseType() {
        val subscriber = object : DisposableSubscriberAdapter<ProjectCreateListBean>(view, false) {
            override fun onNext(t: ProjectCreateListBean) {
                view.showProjectScope(t)
            }
        }
        // Registering first lets the presenter dispose of an in-flight request.
        addDisposable(subscriber)
        // The business type is passed as the literal "2".
        module.loadCaseType("2", subscriber)
    }

    override fun updateBusinessInfo(projectUpdateBean: ProjectUpdateBean) {
        //客户类型为2时清除机构数据
        projectUpdateBean.customerInformationsBean.newCustomerList.forEach {
            // These beans are changed in place before the module reads customerInformationsBean,
            // so the cleared fields are what gets sent.
            if (it.customType == "2") {
                it.organizationId = null
                it.organizationSearchBean = null
                it.enterpriseInfos.clear()
            }
        }
        val subscriber = object : DisposableSubscriberAdapter<Boolean>(view, false) {
            // This shows success without reading the Boolean that was emitted.
            override fun onNext(caseBean: Boolean) {
                view.showUpdateSuccess(projectUpdateBean.caseCreateTempBean)
            }
        }
        addDisposable(subscriber)
        module.updateBusinessInfo(projectUpdateBean, subscriber)
    }

}
