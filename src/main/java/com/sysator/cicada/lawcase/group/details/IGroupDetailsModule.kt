/*
 * Declares the data calls the group details presenter makes. Each call takes a subscriber built by
 * the caller that receives the result, so the caller creates, registers and disposes every
 * subscription.
 */
package com.sysator.cicada.lawcase.group.details

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.bean.Group
import com.sysator.cicada.bean.ListResponse
import com.sysator.cicada.bean.ProjectBean
import com.sysator.cicada.bean.ProjectFilterBean
import com.sysator.cicada.lawcase.filter.CaseFilter
import io.reactivex.subscribers.DisposableSubscriber

interface IGroupDetailsModule:BaseModule {
    fun onGroupProjectList(filter: CaseFilter,subscriber:DisposableSubscriber<ListResponse<ProjectBean>>)
    fun onGroupInfoAndGroupList(filter: CaseFilter,subscriber:DisposableSubscriber<Group>)
    fun getFilter(subscriber: DisposableSubscriber<ProjectFilterBean>)
    fun starProject(projectId: String, favorite: Boolean, subscriber: DisposableSubscriber<Boolean>)
}
