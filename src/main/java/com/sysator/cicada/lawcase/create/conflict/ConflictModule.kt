/*
 * Builds a conflict-check request from the project being created and sends it through the
 * cooperate project service. Opposite parties, source roles, already-chosen customers and the
 * project scope are copied into a CheckConflictRequest. The reply is unwrapped into a ConflictBean
 * and delivered to the caller's subscriber.
 */
package com.sysator.cicada.lawcase.create.conflict

import com.sysator.cicada.cooperate.entity.CheckConflictRequest
import com.sysator.cicada.cooperate.net.NetRequestFactory
import com.sysator.cicada.http.ApiRequestWrapFun
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.tools.approval.create.ProjectCreateTempBean
import io.reactivex.subscribers.DisposableSubscriber

@Deprecated(message = "unused")
class ConflictModule : ConflictContract.Module {

    override fun getConflict(projectInfo: ProjectCreateTempBean, subscriber: DisposableSubscriber<ConflictBean>) {
        val request = CheckConflictRequest()
        // Copies the list so later edits to projectInfo do not change the request being sent.
        val list = ArrayList(projectInfo.oppositeInfos)
        request.oppositeList = list
        val roleId = projectInfo.roleId
        // A single non-blank roleId wins, e.g. "3" sends ["3"]; a null or blank roleId sends
        // projectRoles instead.
        request.sourceRoleList = if (!roleId.isNullOrBlank())
            arrayListOf(roleId)
        else
            projectInfo.projectRoles

        //计算排除成员，根据所有成员里面的客户获取已选择的用户ID集合
        val existCustomerIdList = projectInfo.customerInfos.existCustomerIds

        request.customerInfo.excludeCustomer = ArrayList<String>(existCustomerIdList)
        request.projectScope = projectInfo.projectScope


        // The subscriber gets the unwrapped ConflictBean through onNext and any error that reaches
        // the end of the chain through onError.
        NetRequestFactory.createCooperateProjectService().checkConflict(request)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map(ApiRequestWrapFun<ConflictBean>())
                .compose(SchedulersTransformer<ConflictBean>())
                .subscribe(subscriber)
    }

}
