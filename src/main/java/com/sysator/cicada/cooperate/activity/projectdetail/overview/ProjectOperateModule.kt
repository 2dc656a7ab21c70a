/*
 * Sends the five project state-change requests of the contract's Module: submit, invalid, stop,
 * active and archive. Each method builds its own HashMap body with the same five keys, calls the
 * matching CoopProjectService endpoint, and runs the result through one pipeline. That pipeline is
 * retry, unwrap body, unwrap empty response, then switch schedulers. It ends by subscribing the
 * caller's DisposableSubscriberAdapter. The module keeps no reference to that subscriber, so the
 * caller owns its disposal and its result handling. Because every body is built separately, a key
 * change must be made in all five methods.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.overview

import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.cooperate.entity.EmptyApiResponse
import com.sysator.cicada.cooperate.net.NetRequestFactory
import com.sysator.cicada.http.EmptyApiResponseWrapFun
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.service.CoopProjectService

class ProjectOperateModule :
    ProjectOperateContract.Module {

    /**
     * Created on first use and shared by all five requests.
     */
    private val coopProjectService: CoopProjectService by lazy {
        NetRequestFactory.createCooperateProjectService()
    }

    /**
     * Has no reason parameter, so approvalReason is sent as an empty string, while the other four
     * methods send the caller's reason.
     */
    override fun submitProject(
        projectId: String?,
        approvalId: String?,
        filse: ArrayList<String>?,
        remark: String,
        subscriber: DisposableSubscriberAdapter<EmptyApiResponse>
    ) {
        // retryWhen sits before the two map calls, so it only re-subscribes on errors from the
        // service call itself. Errors thrown by HttpBodyFun or EmptyApiResponseWrapFun reach the
        // subscriber without a retry.
        coopProjectService
            .submitPreCreateProject(
                HashMap<String, Any?>().apply {
                    set("projectId", projectId)
                    set("remark", remark)
                    set("approveFiles", filse)
                    set("approveProcessId", approvalId)
                    set("approvalReason", "")
                }
            )
            .retryWhen(
                RetryFilterFun()
            )
            .map(HttpBodyFun())
            .map(EmptyApiResponseWrapFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)

    }

    /**
     * Same body keys as the other requests, with reason under approvalReason, sent to the
     * invalidProject endpoint.
     */
    override fun invalidProject(
        projectId: String?,
        approvalId: String?,
        filse: ArrayList<String>?,
        remark: String,
        reason: String,
        subscriber: DisposableSubscriberAdapter<EmptyApiResponse>
    ) {
        coopProjectService
            .invalidProject(
                HashMap<String, Any?>().apply {
                    set("projectId", projectId)
                    set("remark", remark)
                    set("approveFiles", filse)
                    set("approveProcessId", approvalId)
                    set("approvalReason", reason)
                }
            )
            .retryWhen(
                RetryFilterFun()
            )
            .map(HttpBodyFun())
            .map(EmptyApiResponseWrapFun())
            .compose(SchedulersTransformer())
            .subscribe(
                subscriber
            )
    }

    /**
     * Same body and pipeline as invalidProject; only the endpoint called differs.
     */
    override fun stopProject(
        projectId: String?,
        approvalId: String?,
        filse: ArrayList<String>?,
        remark: String,
        reason: String,
        subscriber: DisposableSubscriberAdapter<EmptyApiResponse>
    ) {
        coopProjectService
            .stopProject(
                HashMap<String, Any?>().apply {
                    set("projectId", projectId)
                    set("remark", remark)
                    set("approveFiles", filse)
                    set("approveProcessId", approvalId)
                    set("approvalReason", reason)
                }
            )
            .retryWhen(
                RetryFilterFun()
            )
            .map(HttpBodyFun())
            .map(EmptyApiResponseWrapFun())
            .compose(SchedulersTransformer())
            .subscribe(
                subscriber
            )
    }

    /**
     * Same body and pipeline as stopProject, sent to the activeProject endpoint.
     */
    override fun activeProject(
        projectId: String?,
        approvalId: String?,
        filse: ArrayList<String>?,
        remark: String,
        reason: String,
        subscriber: DisposableSubscriberAdapter<EmptyApiResponse>
    ) {
        coopProjectService
            .activeProject(
                HashMap<String, Any?>().apply {
                    set("projectId", projectId)
                    set("remark", remark)
                    set("approveFiles", filse)
                    set("approveProcessId", approvalId)
                    set("approvalReason", reason)
                }
            )
            .retryWhen(
                RetryFilterFun()
            )
            .map(HttpBodyFun())
            .map(EmptyApiResponseWrapFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    /**
     * Same body and pipeline as the other reason-carrying requests, sent to the archiveProject
     * endpoint. The result arrives through the caller's subscriber.
     */
    override fun archiveProject(
        projectId: String?,
        approvalId: String?,
        filse: ArrayList<String>?,
        remark: String,
        reason: String,
        subscriber: DisposableSubscriberAdapter<EmptyApiResponse>
    ) {
        coopProjectService
            .archiveProject(
                HashMap<String, Any?>().apply {
                    set("projectId", projectId)
                    set("remark", remark)
                    set("approveFiles", filse)
                    set("approveProcessId", approvalId)
                    set("approvalReason", reason)
                }
            )
            .retryWhen(
                RetryFilterFun()
            )
            .map(HttpBodyFun())
            .map(EmptyApiResponseWrapFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

}
