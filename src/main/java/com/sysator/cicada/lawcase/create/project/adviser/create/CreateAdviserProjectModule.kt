/*
 * Implements the Module on top of two service instances created by ServiceFactory, which are its
 * only state. Each method builds one stream in the same order: call the service, retry through
 * RetryFilterFun, unwrap the body with HttpBodyFun, optionally pull a field out of the JSON,
 * switch threads with SchedulersTransformer, then subscribe the caller's subscriber. Results and
 * errors reach the caller only through that subscriber.
 */
package com.sysator.cicada.lawcase.create.project.adviser.create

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
import org.json.JSONObject

class CreateAdviserProjectModule : CreateAdviserProjectContract.Module {

    private val service = ServiceFactory.create(ToolsService::class.java)
    private val service1 = ServiceFactory.create(ProjectService::class.java)
    /**
     * A fixed 1 is sent next to projectId. The result is true only when need_approve equals 1; a
     * missing key makes getInt throw, which ends the stream through the subscriber's onError.
     */
    override fun useApproval(projectId: String, subscriber: DisposableSubscriber<Boolean>) {
        service.useApproval(projectId, 1)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map {
                    JSONObject(it.json).getInt("need_approve") == 1
                }
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun createApproval(addCaseBean: ProjectCreateTempBean,
                                subscriber: DisposableSubscriber<String>) {
        // When the case number info already has an id, its content is set to null before sending.
        // This changes the caller's bean itself, so the cleared value is still missing if the bean
        // is reused.
        addCaseBean.caseNumberInfo?.apply {
            if (!id.isNullOrEmpty()) content = null
        }
        service.createApproval(addCaseBean)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map {
                    // A response without an id, or one that is not JSON, yields an empty string
                    // instead of an error. The subscriber therefore always gets onNext once the
                    // request succeeds.
                    try {
                        JSONObject(it.json).getString("id")
                    } catch (e: Exception) {
                        ""
                    }
                }
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun createProject(addCaseBean: ProjectCreateTempBean,
                               subscriber: DisposableSubscriber<String>) {
        addCaseBean.caseNumberInfo?.apply {
            if (!id.isNullOrEmpty()) content = null
        }
        // Same flow as createApproval, but sent through the project service.
        service1.createProject(addCaseBean)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map {
                    try {
                        JSONObject(it.json).getString("id")
                    } catch (e: Exception) {
                        ""
                    }
                }
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun loadCaseType(businessType: String, subscriber: DisposableSubscriber<ProjectCreateListBean>) {
        // The response body is passed to the subscriber as is, with no field extraction.
        service.loadCaseType()
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun getCallback(name: String, isOffice: Boolean, subscriber: DisposableSubscriber<UploadCallbackBean>) {
        // isOffice true maps to fileType 1 and false to 2; uploadSourceType is always 15.
        service1.getOptionsCallback(fileType = if (isOffice) 1 else 2, fileName = name, uploadSourceType = 15)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }
}
