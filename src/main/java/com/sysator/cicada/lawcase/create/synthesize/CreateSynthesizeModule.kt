/*
 * Implements the case-creation Module on service proxies built by ServiceFactory. Each method
 * builds one request, retries it through RetryFilterFun and unwraps the body with HttpBodyFun, or
 * for setModelPrompt turns the response into a Boolean with HttpCodeBooleanFun. It then switches
 * threads with SchedulersTransformer and subscribes the caller's DisposableSubscriber. Results
 * reach the caller only through that subscriber, so disposing of it is the caller's job. The two
 * create methods change the bean they are given before sending it.
 */
package com.sysator.cicada.lawcase.create.synthesize

import com.sysator.cicada.bean.ProjectCreateListBean
import com.sysator.cicada.bean.ProjectVersionGuidanceBean
import com.sysator.cicada.bean.UploadCallbackBean
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.HttpCodeBooleanFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ProjectService
import com.sysator.cicada.service.ToolsService
import com.sysator.cicada.tools.approval.create.ProjectCreateTempBean
import io.reactivex.subscribers.DisposableSubscriber
import org.json.JSONObject

class CreateSynthesizeModule internal constructor() : CreateSynthesizeContract.Module {

    /**
     * One proxy per service, created once per module instance and shared by all of its requests.
     */
    private val toolsService = ServiceFactory.create(ToolsService::class.java)
    private val projectService = ServiceFactory.create(ProjectService::class.java)

    override fun useApproval(projectId: String, subscriber: DisposableSubscriber<Boolean>) {
        // The reply's need_approve field is compared with 1, so 1 gives true and any other number
        // gives false. A missing field makes getInt throw, and that error reaches the subscriber.
        toolsService.useApproval(projectId, 1)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map {
                    val jo = JSONObject(it.json)
                    jo.getInt("need_approve") == 1
                }
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun createApproval(addCaseBean: ProjectCreateTempBean, subscriber: DisposableSubscriber<String>) {

        // When the case number already has an id, its content is cleared so that only the id is
        // sent. A null caseNumberInfo or an empty id leaves the bean unchanged.
        if (!addCaseBean.caseNumberInfo?.id.isNullOrEmpty())
            addCaseBean.caseNumberInfo?.content = null
        toolsService.createApproval(addCaseBean)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map {
                    // A reply without a readable id yields an empty string instead of an error, so
                    // the subscriber must treat an empty id as a failed creation.
                    try {
                        val jo = JSONObject(it.json)
                        jo.getString("id")
                    } catch (e: Exception) {
                        ""
                    }
                }
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun createProject(addCaseBean: ProjectCreateTempBean, subscriber: DisposableSubscriber<String>) {

        // Same clearing as in createApproval; the caller's bean is changed in place.
        if (!addCaseBean.caseNumberInfo?.id.isNullOrEmpty())
            addCaseBean.caseNumberInfo?.content = null
        projectService.createProject(addCaseBean)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map {
                    try {
                        val jo = JSONObject(it.json)
                        jo.getString("id")
                    } catch (e: Exception) {
                        ""
                    }
                }
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    /**
     * businessType is not passed on to the request.
     */
    override fun loadCaseType(businessType: String, subscriber: DisposableSubscriber<ProjectCreateListBean>) {
        toolsService.loadCaseType()
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun getCallback(name: String, isOffice: Boolean, subscriber: DisposableSubscriber<UploadCallbackBean>) {
        projectService.getOptionsCallback(
                fileName = name,
                fileType = if (isOffice) 1 else 2,
                uploadSourceType = 15)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun getModelPrompt(subscriber: DisposableSubscriber<ProjectVersionGuidanceBean>) {
        projectService.getModelPrompt()
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun setModelPrompt(guidanceBean: ProjectVersionGuidanceBean, subscriber: DisposableSubscriber<Boolean>) {
        projectService.putModelPrompt(guidanceBean)
                .retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

}
