/*
 * Fetches the conflict check for a project. It copies the project's opposing parties, source
 * roles, existing customer ids and scope into a CheckConflictRequest, sends the request through
 * CoopProjectService, and delivers the resulting ConflictBean to the caller's subscriber.
 */
package com.sysator.cicada.lawcase.create.project.conflict

import com.sysator.cicada.cooperate.entity.CheckConflictRequest
import com.sysator.cicada.cooperate.net.NetRequestFactory
import com.sysator.cicada.http.ApiRequestWrapFun
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.lawcase.create.conflict.ConflictBean
import com.sysator.cicada.service.CoopProjectService
import com.sysator.cicada.tools.approval.create.ProjectCreateTempBean

import io.reactivex.subscribers.DisposableSubscriber

/**
 * [ConflictPresenter] 的数据处理
 *
 */
class ConflictModule : ConflictContract.Module {

    private val coopProjectService: CoopProjectService = NetRequestFactory.createCooperateProjectService()

    override fun getConflict(projectInfo: ProjectCreateTempBean, subscriber: DisposableSubscriber<ConflictBean>) {
        val checkConflictRequest = CheckConflictRequest()
        // ArrayList makes a copy, so later edits to projectInfo's lists leave the request
        // unchanged.
        val oppositeList = ArrayList(projectInfo.oppositeInfos)
        checkConflictRequest.oppositeList = oppositeList
        // A non-blank roleId becomes the only source role, so "r1" gives ["r1"]; a null or blank
        // roleId falls back to projectRoles.
        val sourceRoleList = projectInfo.roleId?.let {
            if (it.isNotBlank()) {
                arrayListOf(it)
            } else {
                projectInfo.projectRoles
            }
        } ?: projectInfo.projectRoles

        checkConflictRequest.sourceRoleList = sourceRoleList

        checkConflictRequest.customerInfo.excludeCustomer = ArrayList(projectInfo.customerInfos.existCustomerIds)
        // The scope comes from projectInfo, not from the activity's projectScope extra.
        checkConflictRequest.projectScope = projectInfo.projectScope

        // Retries are governed by RetryFilterFun, and the response is mapped by HttpBodyFun and
        // then by ApiRequestWrapFun. SchedulersTransformer is applied before the subscriber is
        // attached.
        coopProjectService.checkConflict(checkConflictRequest)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map(ApiRequestWrapFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)

    }
}
