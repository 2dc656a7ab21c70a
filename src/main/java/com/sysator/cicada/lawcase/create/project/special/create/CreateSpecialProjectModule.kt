/*
 * Issues the screen's network requests through two service clients and pushes each result into the
 * caller's subscriber. Every request follows the same chain: retry under RetryFilterFun, unwrap
 * the body with HttpBodyFun, map it to a simple value where needed, apply SchedulersTransformer,
 * then subscribe. The class keeps no state besides the two service instances, so its calls can be
 * made in any order.
 */
package com.sysator.cicada.lawcase.create.project.special.create

import com.sysator.cicada.bean.ProjectCreateListBean
import com.sysator.cicada.bean.UploadCallbackBean
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ProjectService
import com.sysator.cicada.service.ToolsService
import com.sysator.cicada.tools.approval.create.ProjectCreateTempBean

import io.reactivex.subscribers.DisposableSubscriber

class CreateSpecialProjectModule : CreateSpecialProjectContract.Module {

    private val toolsService = ServiceFactory.create(ToolsService::class.java)

    private val projectService = ServiceFactory.create(ProjectService::class.java)

    override fun useApproval(
            projectId: String, subscriber: DisposableSubscriber<Boolean>
    ) {
        // NeedApprovalMapper turns the body into a Boolean, so a body without an integer
        // "need_approve" reaches the subscriber as an error.
        toolsService.useApproval(projectId, 1)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map(NeedApprovalMapper)
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun createProject(addCaseBean: ProjectCreateTempBean, subscriber: DisposableSubscriber<String>) {
        // The content is dropped only when the case number already has a non-empty id. An id of
        // "abc" clears the content, while an empty or null id keeps it. This changes the caller's
        // bean.
        if (addCaseBean.caseNumberInfo?.id?.isEmpty() == false) {
            addCaseBean.caseNumberInfo?.content = null
        }
        projectService.createProject(addCaseBean)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map(CreateProjectIdMapper)
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun createApproval(addCaseBean: ProjectCreateTempBean, subscriber: DisposableSubscriber<String>) {
        // The same content rule as in createProject is applied before the approval request is
        // sent.
        if (addCaseBean.caseNumberInfo?.id?.isEmpty() == false) {
            addCaseBean.caseNumberInfo?.content = null
        }
        toolsService.createApproval(addCaseBean)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map(CreateApprovalIdMapper)
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun loadCaseType(businessType: String, subscriber: DisposableSubscriber<ProjectCreateListBean>) {
        toolsService.loadCaseType()
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun getCallback(name: String, isOffice: Boolean, subscriber: DisposableSubscriber<UploadCallbackBean>) {
        // Office-online files are sent as fileType 1 and all other files as 2.
        projectService.getOptionsCallback(fileType = if (isOffice) 1 else 2, fileName = name, uploadSourceType = 15)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }
}
