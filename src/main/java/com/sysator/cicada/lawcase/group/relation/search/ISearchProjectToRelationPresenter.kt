/*
 * Contract the screen calls to start a project search or a group link; results come back through
 * view callbacks.
 */
package com.sysator.cicada.lawcase.group.relation.search

import com.sysator.cicada.base.mvp.BasePresenter

import java.util.ArrayList

interface ISearchProjectToRelationPresenter : BasePresenter {

    fun requestSearchProject(searchKey:String,groupId:String,page:Int)

    fun requestRelationProjectToGroup(groupId:String,projectIds:ArrayList<String>)
}
