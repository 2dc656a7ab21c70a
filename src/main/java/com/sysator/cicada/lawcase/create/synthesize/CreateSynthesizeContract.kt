/*
 * Declares the three roles for a screen that creates a case. View methods receive results such as
 * an uploaded or failed file, approval status, a created approval id, the case-scope list and
 * guidance text. Presenter methods take user actions such as submit, file upload, case-type load
 * and guidance load or save. Module methods start requests whose single outcome arrives through a
 * DisposableSubscriber.
 */
package com.sysator.cicada.lawcase.create.synthesize

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.bean.ProjectCreateListBean
import com.sysator.cicada.bean.ProjectVersionGuidanceBean
import com.sysator.cicada.bean.UploadCallbackBean
import com.sysator.cicada.tools.approval.create.ProjectCreateTempBean
import io.reactivex.subscribers.DisposableSubscriber
import java.util.ArrayList

class CreateSynthesizeContract {

    interface View : BaseView {
        fun handleUploadFile(file: FileBean)
        fun showUploadFailed(file: FileBean)

        fun showUseApproval(useApproval: Boolean)
        fun showApprovalCreated(approvalId: String)

        fun showProjectScope(projectListBean: ProjectCreateListBean)

        /**
         * The guidance argument is nullable, so implementations must handle having no guidance to
         * show.
         */
        fun showGuidance(projectVersionGuidance: ProjectVersionGuidanceBean?)
        fun showGuidancePutSuccess()
    }

    interface Presenter : BasePresenter {
        /**
         * Returns a value directly, unlike the Module's useApproval, which reports its answer
         * through a subscriber.
         */
        fun useApproval(): Boolean
        fun onSubmit(bean: ProjectCreateTempBean)
        fun onUploadFile(files: ArrayList<FileBean>)

        fun onLoadCaseType()
        fun getModelPrompt()
        fun putModelPrompt(guidanceBean: ProjectVersionGuidanceBean)
    }

    interface Module : BaseModule {
        fun useApproval(projectId: String, subscriber: DisposableSubscriber<Boolean>)

        fun createApproval(addCaseBean: ProjectCreateTempBean, subscriber: DisposableSubscriber<String>)
        fun createProject(addCaseBean: ProjectCreateTempBean, subscriber: DisposableSubscriber<String>)

        fun loadCaseType(businessType: String, subscriber: DisposableSubscriber<ProjectCreateListBean>)
        /**
         * Requests an upload callback for a file name; isOffice selects the file type sent with
         * the request.
         */
        fun getCallback(name: String, isOffice: Boolean, subscriber: DisposableSubscriber<UploadCallbackBean>)
        fun getModelPrompt(subscriber: DisposableSubscriber<ProjectVersionGuidanceBean>)
        fun setModelPrompt(guidanceBean: ProjectVersionGuidanceBean, subscriber: DisposableSubscriber<Boolean>)
    }

}
