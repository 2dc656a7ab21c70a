/*
 * Wraps the service calls behind litigation project creation, using one ToolsService and one
 * ProjectService created at construction. Each method starts a request and retries it through
 * RetryFilterFun. It then unwraps the body with HttpBodyFun, optionally maps it to a plain value
 * with one of the Function objects in this package, and applies SchedulersTransformer. Finally it
 * subscribes the subscriber the caller passed in. The caller keeps that subscriber, so it decides
 * when to dispose of it.
 */
package com.sysator.cicada.lawcase.create.project.litigation.create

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

class CreateLitigationProjectModule : CreateLitigationProjectContract.Module {

    private val toolsService: ToolsService
    private val projectService: ProjectService

    init {
        toolsService = ServiceFactory.create(ToolsService::class.java)
        projectService = ServiceFactory.create(ProjectService::class.java)
    }

    /**
     * 通过项目Id查询是否启用审批
     */
    override fun useApproval(projectId: String, subscriber: DisposableSubscriber<Boolean>) {
        // The second argument is always 1, and the response is reduced to a Boolean by
        // UseApprovalFunction.
        toolsService.useApproval(projectId, 1)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .map(UseApprovalFunction)
            .compose(SchedulersTransformer<Boolean>())
            .subscribe(subscriber)
    }

    /**
     * 添加项目审批
     */
    override fun createApproval(addCaseBean: ProjectCreateTempBean, subscriber: DisposableSubscriber<String>) {
        // If the case number already has a non-empty id, its free-text content is cleared so only
        // the id is sent. A null caseNumberInfo or an empty id leaves the bean as it was. The
        // passed bean is changed in place.
        if (!addCaseBean.caseNumberInfo?.id.isNullOrEmpty()) {
            addCaseBean.caseNumberInfo?.content = null
        }
        toolsService.createApproval(addCaseBean)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .map(CreateApprovalFunction)
            .compose(SchedulersTransformer<String>())
            .subscribe(subscriber)
    }

    /**
     * 新建项目
     */
    override fun createProject(addCaseBean: ProjectCreateTempBean, subscriber: DisposableSubscriber<String>) {
        // Same clearing as createApproval, but the bean is posted through projectService instead.
        // The response is mapped by CreateProjectFunction, so an unparsable reply reaches the
        // subscriber as "".
        if (!addCaseBean.caseNumberInfo?.id.isNullOrEmpty()) {
            addCaseBean.caseNumberInfo?.content = null
        }
        projectService.createProject(addCaseBean)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .map(CreateProjectFunction)
            .compose(SchedulersTransformer<String>())
            .subscribe(subscriber)
    }

    /**
     * 加载案件类型
     */
    override fun loadCaseType(businessType: String, subscriber: DisposableSubscriber<ProjectCreateListBean>) {
        // No mapping step here: the body produced by HttpBodyFun is emitted as
        // ProjectCreateListBean directly.
        projectService.loadCaseType(businessType)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .compose(SchedulersTransformer<ProjectCreateListBean>())
            .subscribe(subscriber)
    }

    override fun getCallback(name: String, isOffice: Boolean, subscriber: DisposableSubscriber<UploadCallbackBean>) {
        // Only name and the office flag vary: isOffice true sends 1 and false sends 2, while the
        // first five arguments and the last one are fixed.
        projectService.getOptionsCallback(null, null, null, null, false,
            name, if (isOffice) 1 else 2, 15)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .compose(SchedulersTransformer<UploadCallbackBean>())
            .subscribe(subscriber)
    }
}
