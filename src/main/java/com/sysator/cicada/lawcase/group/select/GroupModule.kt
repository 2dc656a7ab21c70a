/*
 * Runs the group requests through ProjectService. Each call passes through the same chain before
 * the caller's subscriber receives the result: retryWhen with RetryFilterFun, a map through
 * HttpBodyFun, then SchedulersTransformer.
 */
package com.sysator.cicada.lawcase.group.select

import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ProjectService

import io.reactivex.subscribers.DisposableSubscriber

/**
 * 群组的Module
 */

class GroupModule : GroupContract.Module {

    private val service = ServiceFactory.create(ProjectService::class.java)

    /**
     * 获取群组列表
     *
     * @param subscriber 获取群组列表订阅
     */
    override fun getGroupList(subscriber: DisposableSubscriber<List<GroupBean>>) {
        // Requests the list with binding fixed to "1"; the subscriber receives the mapped
        // List<GroupBean>.
        service.getProjectGroupList(
            binding = "1"
        )
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    /**
     * 添加群组
     *
     * @param projectId 项目ID
     * @param group 群组名
     * @param subscriber 添加群组订阅
     */
    override fun addGroup(projectId: String?, group: String, subscriber: DisposableSubscriber<GroupBean>) {
        // The map includes project_id even when it is null, as it is when the presenter leaves
        // projectId out. label_type is always sent as the string "1".
        service.addProjectGroup(
            hashMapOf<String, Any?>(
                "project_id" to projectId,
                "label_name" to group,
                "label_type" to "1"
            ) as HashMap<String, Any>
        )
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

}
