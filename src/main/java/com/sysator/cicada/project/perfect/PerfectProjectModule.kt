/*
 * Runs the network calls behind the presenter. Each method builds a request on ToolsService or
 * ProjectService, retries through RetryFilterFun and unwraps the body with HttpBodyFun. It then
 * reads one field from the JSON text and hands the result to the caller's subscriber after
 * SchedulersTransformer. Nothing is cached: each call starts a new request, and the subscriber
 * passed in controls its lifetime.
 */
package com.sysator.cicada.project.perfect

import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.insert.autonumber.AutoNumberRuleTransformer
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ProjectService
import com.sysator.cicada.service.ToolsService
import com.sysator.cicada.tools.approval.create.ProjectCreateTempBean

import io.reactivex.subscribers.DisposableSubscriber

import org.json.JSONObject

class PerfectProjectModule : PerfectProjectContract.Module {

    private val service = ServiceFactory.create(ToolsService::class.java)
    private val service1 = ServiceFactory.create(ProjectService::class.java)

    override fun useApproval(autoType: Int, projectId: String, subscriber: DisposableSubscriber<Boolean>) {
        // The second argument is fixed at 1, and the response also passes through
        // AutoNumberRuleTransformer with the caller's autoType and projectId.
        service.useApproval(projectId, 1)
                .compose(AutoNumberRuleTransformer(autoType, projectId))
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map {
                    // A need_approve of 1 maps to true and any other number to false; a missing
                    // key makes getInt throw, which ends the stream with an error instead of a
                    // value.
                    JSONObject(it.json)
                            .getInt("need_approve") == 1
                }
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun createApproval(addCaseBean: ProjectCreateTempBean, subscriber: DisposableSubscriber<String>) {
        service.createApproval(addCaseBean)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map {
                    // A body without a readable id yields an empty string, so the subscriber gets
                    // a value rather than an error.
                    try {
                        JSONObject(it.json).getString("id")
                    } catch (e: Exception) {
                        ""
                    }
                }
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun createProject(addCaseBean: ProjectCreateTempBean, subscriber: DisposableSubscriber<String>) {
        // Same parsing as createApproval, but the request goes through ProjectService instead of
        // ToolsService.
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

}
