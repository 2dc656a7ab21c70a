/*
 * Defines the three roles of the special-project creation screen. The Module runs network requests
 * and delivers each result to the subscriber passed in. The Presenter calls the Module and
 * forwards results to the View, which displays them. The Presenter reports whether submission goes
 * through approval, and that decides whether createApproval or createProject is used.
 */
package com.sysator.cicada.lawcase.create.project.special.create

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.bean.ProjectCreateListBean
import com.sysator.cicada.bean.UploadCallbackBean
import com.sysator.cicada.tools.approval.create.ProjectCreateTempBean

import io.reactivex.subscribers.DisposableSubscriber

import java.util.ArrayList

interface CreateSpecialProjectContract {

    interface Module : BaseModule {

        fun createProject(addCaseBean: ProjectCreateTempBean, subscriber: DisposableSubscriber<String>)

        fun createApproval(addCaseBean: ProjectCreateTempBean, subscriber: DisposableSubscriber<String>)

        fun loadCaseType(businessType: String, subscriber: DisposableSubscriber<ProjectCreateListBean>)

        /**
         * Delivers true when the server's answer says approval is needed.
         */
        fun useApproval(projectId: String, subscriber: DisposableSubscriber<Boolean>)

        fun getCallback(name: String, isOffice: Boolean, subscriber: DisposableSubscriber<UploadCallbackBean>)
    }

    interface View : BaseView {

        fun showProjectScope(t: ProjectCreateListBean)

        fun showUseApproval(useApproval: Boolean)

        fun showApprovalCreated(id: String)

        fun handleUploadFile(it: FileBean)

        fun showUploadFailed(it: FileBean)
    }

    interface Presenter : BasePresenter {

        fun onLoadCaseType()

        fun useApproval(): Boolean

        fun onSubmit(bean: ProjectCreateTempBean)

        fun onUploadFile(files: ArrayList<FileBean>?)
    }
}
