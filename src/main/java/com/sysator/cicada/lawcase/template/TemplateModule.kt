/*
 * Runs the two template requests against ProjectService: a paged, filtered template query, and a
 * call that applies a chosen template to a project. Both chains retry through RetryFilterFun, map
 * the response, set threading with SchedulersTransformer and deliver to the caller's subscriber.
 */
package com.sysator.cicada.lawcase.template

import com.sysator.cicada.bean.ProjectTemplateBean
import com.sysator.cicada.bean.TemplateListResponse
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.HttpCodeBooleanFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ProjectService

import io.reactivex.subscribers.DisposableSubscriber

class TemplateModule : TemplateContract.Module {
    private val service: ProjectService = ServiceFactory.create(ProjectService::class.java)
    override fun loadTemplateList(pageSize: Int, pageIndex: Int, projectId: String, filter: String, keyWord: String, subscriber: DisposableSubscriber<TemplateListResponse>) {
        service.loadTemplateList(pageSize, pageIndex, projectId, filter, keyWord)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun chooseTemplate(projectId: String, projectScope: String, templateBean: ProjectTemplateBean, subscriber: DisposableSubscriber<Boolean>) {
        // The request body is a map keyed by the server's field names, filled in the init block of
        // an anonymous HashMap subclass; template_id and template_name come straight from the
        // chosen bean.
        val body = object : HashMap<String, Any>(){
            init {
                put("project_id", projectId)
                put("project_scope", projectScope)
                put("template_id", templateBean.id)
                put("template_name", templateBean.name)
            }
        }
        // HttpCodeBooleanFun turns the reply into a Boolean instead of a body, and the presenter
        // acts only when it is true.
        service.chooseTemplet(body).retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }
}
