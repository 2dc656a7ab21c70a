/*
 * Sends the two template requests through ProjectService and hands each result to the caller's
 * subscriber, so threading and delivery are both set up by the chains built here.
 */
package com.sysator.cicada.project.registration

import com.sysator.cicada.bean.ProjectTemplateBean
import com.sysator.cicada.http.ApiRequestWrapFun
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.HttpCodeBooleanFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ProjectService

import io.reactivex.subscribers.DisposableSubscriber

/**
 * @desc 台账模板页面逻辑层
 */
class TemplateModule : TemplateContract.Module {
    /**
     * One service proxy is created per module instance and shared by both requests.
     */
    private val service = ServiceFactory.create(ProjectService::class.java)
    /**
     * retryWhen is applied to the raw call, so each retry subscribes to the service request again;
     * only after that is the body unwrapped twice and the schedulers applied before the subscriber
     * receives the list.
     */
    override fun loadTemplateList(filter: String, subscriber: DisposableSubscriber<List<ProjectTemplateBean>>) {
        service.loadRegistrationList(HashMap<String, Any>().apply {
            // The filter string is sent as given, with no check that it is one of the contract's
            // two constants.
            put("is_official", filter)
        }).retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map(ApiRequestWrapFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun chooseTemplate(projectId: String, templateBean: ProjectTemplateBean,
                                subscriber: DisposableSubscriber<Boolean>) {
        // Both ids go into one map, and the response is reduced to a Boolean that the presenter
        // treats as success.
        service.chooseRegistration(object : HashMap<String, Any>() {
            init {
                put("ProjectID", projectId)
                put("TemplateID", templateBean.id)
            }
        })
                .retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }
}
