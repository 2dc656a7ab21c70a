/*
 * Declares the data calls for searching projects and linking chosen projects to a group; each call
 * hands its result to the RxJava subscriber passed in instead of returning it.
 */
package com.sysator.cicada.lawcase.group.relation.search

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.bean.ListResponse
import com.sysator.cicada.bean.ProjectBean

import io.reactivex.subscribers.DisposableSubscriber

import java.util.ArrayList

interface ISearchProjectToRelationModule : BaseModule {

    fun onSearchProject(searchKey:String,groupId:String,page:Int,subscriber:DisposableSubscriber<ListResponse<ProjectBean>>)

    fun onRelationProjectToGroup(groupId:String,projectIds:ArrayList<String>,subscriber: DisposableSubscriber<Boolean>)
}
