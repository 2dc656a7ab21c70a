/*
 * Contracts for the screen that edits a litigation project. The presenter asks the module to load
 * case types and to send updates, and the module reports results through the subscribers it is
 * given. The view then shows the project scope or confirms the update.
 */
package com.sysator.cicada.lawcase.create.project.litigation.edit

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.ProjectCreateListBean
import com.sysator.cicada.bean.ProjectDetailBean
import com.sysator.cicada.bean.ProjectUpdateBean
import com.sysator.cicada.tools.customer.search_organization_info.Data
import com.sysator.cicada.tools.customer.search_organization_info.OrganizationSearchBean

import io.reactivex.subscribers.DisposableSubscriber

interface EditLitigationProjectContract {

    interface View : BaseView {

        fun showProjectScope(t: ProjectCreateListBean)

        /**
         * Receives the edited project details that were sent to the server.
         */
        fun showUpdateSuccess(projectInfo: ProjectDetailBean)
    }

    interface Presenter : BasePresenter {

        fun updateBusinessInfo(projectUpdateBean: ProjectUpdateBean)

        fun onLoadCaseType()
    }

    interface Module : BaseModule {

        fun updateBusinessInfo(projectUpdateBean: ProjectUpdateBean, subscriber: DisposableSubscriber<Boolean>)

        fun uploadOrganizationInfo(oSB: OrganizationSearchBean, subscriber: DisposableSubscriberAdapter<Data>)

        fun loadCaseType(businessType: String, subscriber: DisposableSubscriber<ProjectCreateListBean>)
    }
}
