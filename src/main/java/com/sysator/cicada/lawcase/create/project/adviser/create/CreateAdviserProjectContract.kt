/*
 * Defines the pieces behind the adviser project creation screen. Module runs server calls that
 * each push their result into a DisposableSubscriber passed in by the caller. Presenter is driven
 * by the screen to load case types, submit the form and upload files. It calls Module and forwards
 * each result to View.
 */
package com.sysator.cicada.lawcase.create.project.adviser.create

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.bean.ProjectCreateListBean
import com.sysator.cicada.bean.UploadCallbackBean
import com.sysator.cicada.tools.approval.create.ProjectCreateTempBean
import io.reactivex.subscribers.DisposableSubscriber
import java.util.ArrayList

interface CreateAdviserProjectContract {
    interface Module : BaseModule {
        fun useApproval(projectId: String, subscriber: DisposableSubscriber<Boolean>)

        fun createApproval(addCaseBean: ProjectCreateTempBean,
                           subscriber: DisposableSubscriber<String>)

        fun createProject(addCaseBean: ProjectCreateTempBean,
                          subscriber: DisposableSubscriber<String>)

        fun loadCaseType(businessType: String, subscriber: DisposableSubscriber<ProjectCreateListBean>)

        /**
         * isOffice selects the file type sent to the server when upload details are requested for
         * the named file.
         */
        fun getCallback(name: String, isOffice: Boolean, subscriber: DisposableSubscriber<UploadCallbackBean>)
    }

    interface View : BaseView {
        fun showUseApproval(useApproval: Boolean)
        /**
         * Receives an approval id or a project id, depending on which submit path ran, and
         * receives an empty string when the response carried no id.
         */
        fun showApprovalCreated(id: String)
        fun showProjectScope(t: ProjectCreateListBean)
        fun handleUploadFile(it: FileBean)
        fun showUploadFailed(it: FileBean)
    }

    interface Presenter : BasePresenter {
        fun useApproval(): Boolean
        fun onLoadCaseType()
        fun onSubmit(bean: ProjectCreateTempBean)
        fun onUploadFile(files: ArrayList<FileBean>?)
    }
}
