/*
 * Declares the three MVP roles for submitting a ProjectCreateTempBean. The presenter chooses
 * between creating an approval and creating a project. The module performs those requests and the
 * approval check. The view receives the resulting id and the approval flag.
 */
package com.sysator.cicada.project.perfect

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.tools.approval.create.ProjectCreateTempBean

import io.reactivex.subscribers.DisposableSubscriber

interface PerfectProjectContract {
    interface View : BaseView {
        fun showApprovalCreated(id: String)
        fun showUseApproval(useApproval: Boolean)
    }

    interface Presenter : BasePresenter {
        fun onSubmit(bean: ProjectCreateTempBean)
        fun useApproval(): Boolean
    }

    interface Module : BaseModule {
        /**
         * Both create calls deliver the new id to the subscriber as a String.
         */
        fun createApproval(addCaseBean: ProjectCreateTempBean, subscriber: DisposableSubscriber<String>)
        fun useApproval(autoType: Int, projectId: String, subscriber: DisposableSubscriber<Boolean>)
        fun createProject(addCaseBean: ProjectCreateTempBean, subscriber: DisposableSubscriber<String>)
    }
}
