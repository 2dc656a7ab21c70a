/*
 * Fetches a page of project groups and deletes a group through ProjectService. Each call builds
 * one Rx chain: it retries through RetryFilterFun, maps the HTTP response, switches threads with
 * SchedulersTransformer and delivers into the caller's subscriber.
 */
package com.sysator.cicada.lawcase.group.list

import com.sysator.cicada.bean.ListResponse
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.HttpCodeBooleanFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.lawcase.group.select.GroupBean
import com.sysator.cicada.service.ProjectService

import io.reactivex.subscribers.DisposableSubscriber

class GroupListModule : IGroupListModule {

    private val service: ProjectService = ServiceFactory.create(ProjectService::class.java)

    override fun onDeleteGroup(group: GroupBean, subscriber: DisposableSubscriber<Boolean>) {
        // A group with a null id is still sent, using an empty string as its id.
        val id: String = group.id ?: ""
        // HttpCodeBooleanFun reduces the response to a Boolean for the subscriber. Nothing is
        // returned, so the caller stops the request by disposing the subscriber.
        service.getDeleteProjectGroup(id)
            .retryWhen(RetryFilterFun())
            .map(HttpCodeBooleanFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun getGroupList(keyword: String, pageNumber: Int, sort: String, showRange: String, subscriber: DisposableSubscriber<ListResponse<GroupBean>>) {
        // the second and third parameters keep their default values
        service.getProjectGroupListByPag(keyword, page_num = pageNumber, sort = sort, showRange = showRange)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }
}
