/*
 * Connects the edit view to its module. On subscribe it loads the catalogue and hands it to the
 * view as the project scope. On update it clears organisation data from new customers of type "2",
 * then saves the project and reports success to the view. Each subscriber is registered with
 * addDisposable before the module call that uses it.
 */
package com.sysator.cicada.lawcase.create.project.adviser.edit

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.ProjectCreateListBean
import com.sysator.cicada.bean.ProjectUpdateBean

/**
 * 编辑法律顾问项目信息表p
 */
class EditAdviserProjectPresenter(view: EditAdviserProjectContract.View, model: EditAdviserProjectContract.Module) : BasePresenterImpl<EditAdviserProjectContract.View, EditAdviserProjectContract.Module>(view, model), EditAdviserProjectContract.Presenter {

    override fun subscribe() {
        onLoadCaseType()
    }

    /**
     * 获取案件类型目录以及项目分类目录
     */
    override fun onLoadCaseType() {
        val subscriber = object : DisposableSubscriberAdapter<ProjectCreateListBean>(view, false) {
            override fun onNext(bean: ProjectCreateListBean) {
                view.showProjectScope(bean)
            }
        }
        addDisposable((subscriber))
        module.loadCaseType("3", subscriber)
    }

    override fun updateBusinessInfo(projectUpdateBean: ProjectUpdateBean) {

        // This mutates the caller's bean before the module builds the request, so type "2"
        // customers go out with no organisation id, search bean or enterprise infos.
        projectUpdateBean.customerInformationsBean.newCustomerList.forEach {
            if (it.customType == "2") {
                it.organizationId = null
                it.organizationSearchBean = null
                it.enterpriseInfos.clear()
            }
        }

        val subscriber = object : DisposableSubscriberAdapter<Boolean>(view, false) {
            override fun onNext(caseBean: Boolean) {
                // The view receives the edited temp bean, not the emitted Boolean.
                view.showUpdateSuccess(projectUpdateBean.caseCreateTempBean)
            }
        }

        // The subscriber is registered before the request starts, so the presenter tracks it for
        // the whole life of the request.
        addDisposable(subscriber)
        module.updateBusinessInfo(projectUpdateBean, subscriber)

    }
}
