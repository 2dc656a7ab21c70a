/*
 * Builds request maps for creating and editing a case group and sends them through the lazily
 * created ProjectService. Each call retries via RetryFilterFun and turns the reply into the
 * Boolean the caller's subscriber expects with HttpCodeBooleanFun. It then applies
 * SchedulersTransformer and subscribes the caller's subscriber.
 */
package com.sysator.cicada.lawcase.group.createoredit

import com.sysator.cicada.http.HttpCodeBooleanFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ProjectService
import io.reactivex.subscribers.DisposableSubscriber

/**
 * ================================================
 * 创建案件分组model
 * ================================================
 */
class GroupCreateOrEditModule : IGroupCreateOrEditModule {

    /**
     * Created on the first call to createGroup or editGroup, so constructing the module creates no
     * service.
     */
    private val service: ProjectService by lazy { ServiceFactory.create(ProjectService::class.java) }

    override fun createGroup(projectId: String?, groupName: String, description: String?, labelType: Int, subscriber: DisposableSubscriber<Boolean>) {
        val map = HashMap<String, Any?>()
        map["label_name"] = groupName
        map["project_id"] = projectId
        map["description"] = description
        map["label_type"] = labelType
        // A null projectId or description stays in the map as a null value; the cast only changes
        // the static type, because generics are erased at runtime.
        service.addProjectGroup(map as HashMap<String, Any>)
                .retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }


    override fun editGroup(id: String, groupName: String?, description: String?, labelType: Int, subscriber: DisposableSubscriber<Boolean>) {

        val map = HashMap<String, Any?>()
        // Edit identifies the group by label_id and sends no project_id, unlike createGroup.
        map["label_id"] = id
        map["label_name"] = groupName
        map["description"] = description
        map["label_type"] = labelType
        service.getEditProjectGroup(map as HashMap<String, Any>)
                .retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)

    }
}
