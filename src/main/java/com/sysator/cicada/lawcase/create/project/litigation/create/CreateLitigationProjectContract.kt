/*
 * Declares the MVP contract for creating a litigation project. The Module loads case types, upload
 * callbacks and approval settings and creates projects or approvals, and each call reports through
 * a DisposableSubscriber. The View shows those results and upload outcomes, and the Presenter
 * exposes the screen's actions. The result types line up: for example, loadCaseType's
 * ProjectCreateListBean matches showProjectScope.
 */
package com.sysator.cicada.lawcase.create.project.litigation.create

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.bean.ProjectCreateListBean
import com.sysator.cicada.bean.UploadCallbackBean
import com.sysator.cicada.tools.approval.create.ProjectCreateTempBean

import io.reactivex.subscribers.DisposableSubscriber

import java.util.ArrayList

interface CreateLitigationProjectContract {

    interface Module : BaseModule {

        fun loadCaseType(businessType: String, subscriber: DisposableSubscriber<ProjectCreateListBean>)

        fun getCallback(name: String, isOffice: Boolean, subscriber: DisposableSubscriber<UploadCallbackBean>)

        fun useApproval(projectId: String, subscriber: DisposableSubscriber<Boolean>)

        fun createProject(addCaseBean: ProjectCreateTempBean, subscriber: DisposableSubscriber<String>)

        fun createApproval(addCaseBean: ProjectCreateTempBean, subscriber: DisposableSubscriber<String>)
    }

    interface View : BaseView {

        fun showProjectScope(scope: ProjectCreateListBean)

        fun handleUploadFile(item: FileBean)

        fun showUseApproval(use: Boolean)

        fun showUploadFailed(item: FileBean)

        fun showApprovalCreated(id: String)
    }

    interface Presenter : BasePresenter {

        fun onLoadCaseType()

        /**
         * The list may be null.
         */
        fun onUploadFile(files: ArrayList<FileBean>?)

        /**
         * Unlike Module.useApproval, which reports through a subscriber, this returns its answer
         * directly.
         */
        fun useApproval(): Boolean

        fun onSubmit(bean: ProjectCreateTempBean)

    }

}
