/*
 * Data-access contract used by the presenter. Results go to a subscriber supplied by the caller
 * instead of being returned, so the caller chooses how each result and error is handled.
 */
package com.sysator.cicada.lawcase.group.relation

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.bean.ListResponse
import com.sysator.cicada.bean.ProjectBean

import io.reactivex.subscribers.DisposableSubscriber

interface IGroupProjectRelationModule: BaseModule {
    fun onProjectList(exclude_label_id:String, page_num:Int, page_size:Int, subscriber:DisposableSubscriber<ListResponse<ProjectBean>>)
    fun onProjectToGroupRelation(groupId: String, projects:MutableList<String>, subscriber: DisposableSubscriber<Boolean>)
}
