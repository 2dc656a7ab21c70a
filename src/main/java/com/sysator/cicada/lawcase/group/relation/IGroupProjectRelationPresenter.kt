/*
 * Actions the view can trigger: loading a project page by excluded label, and linking projects to
 * a group.
 */
package com.sysator.cicada.lawcase.group.relation

import com.sysator.cicada.base.mvp.BasePresenter

interface IGroupProjectRelationPresenter: BasePresenter{
    fun requestProjectList(exclude_label_id:String, page:Int)
    fun requestProjectToGroupRelation(groupId: String, projects:MutableList<String>)
}
