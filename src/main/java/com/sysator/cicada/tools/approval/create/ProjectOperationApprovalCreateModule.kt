/*
 * Implements the module with services made by ServiceFactory. Each method sends one request,
 * retries through RetryFilterFun, maps the response to a value and delivers it to the caller's
 * subscriber on the threads set by SchedulersTransformer.
 */
package com.sysator.cicada.tools.approval.create

import com.sysator.cicada.bean.UploadCallbackBean
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.HttpCodeBooleanFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ProjectService
import com.sysator.cicada.service.ToolsService

import io.reactivex.subscribers.DisposableSubscriber

import org.json.JSONObject

class ProjectOperationApprovalCreateModule
    : ProjectOperationApprovalCreateContract.Module {

    // Both services are created once for each module instance and used for all of its calls.
    private val service: ToolsService = ServiceFactory.create(ToolsService::class.java)
    private val projectService: ProjectService = ServiceFactory.create(ProjectService::class.java)

    /**
     * 是否需要走审批.
     */
    override fun useApproval(projectId: String, type: Int, subscriber: DisposableSubscriber<Boolean>) {
        // A "need_approve" of 1 gives true and any other integer gives false. If the key is
        // missing, getInt throws, and map sends that error to the subscriber's onError.
        service.useApproval(projectId, type)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map { JSONObject(it.json).getInt("need_approve") == 1 }
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    /**
     * 审批创建.
     */
    override fun createApproval(approval: ProjectOperationBean, subscriber: DisposableSubscriber<Boolean>) {
        // A missing process or reason puts a null value in the map. file_list sends only the file
        // ids, in the same order as files.
        service.createApproval(hashMapOf(
                "approve_type" to approval.typeForProjOperation,
                "approve_process_id" to approval.approvalProcessBean?.id,
                "remark" to approval.remark,
                "project_id" to approval.projectInfo.id,
                "new_status" to approval.projectStatus,
                "reason" to approval.reasonInfo?.id,
                "event_name" to approval.projectInfo.name,
                "file_list" to approval.files.map { it.fileId }))
                .retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    /**
     * 无需审批，直接进行项目状态转变.
     */
    override fun operateWithoutApproval(approval: ProjectOperationBean, subscriber: DisposableSubscriber<Boolean>) {
        // Only the project id, the new status and a fixed client_type are sent. Reason, remark and
        // files are not used on this path.
        projectService.changeProjectStatus(hashMapOf(
                "project_id" to approval.projectInfo.id,
                "new_status" to approval.projectStatus,
                "client_type" to "3"
        )).retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    /**
     * 文件上传回调.
     */
    override fun getCallback(projectId: String, name: String, isOffice: Boolean,
                             subscriber: DisposableSubscriber<UploadCallbackBean>) {
        // projectId is passed as both the first and fourth arguments. isOffice selects the code 1
        // or 2 passed as the seventh argument.
        projectService.getOptionsCallback(projectId, null, null,
                projectId, false, name, if (isOffice)1 else 2, 8)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

}
