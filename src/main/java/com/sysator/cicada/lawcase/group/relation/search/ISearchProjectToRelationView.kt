/*
 * Callbacks the presenter uses to hand search pages, link results and status codes back to the
 * screen.
 */
package com.sysator.cicada.lawcase.group.relation.search

import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.ProjectBean

interface ISearchProjectToRelationView : BaseView{

    fun showStatus(status:Int,force:Boolean)

    fun responseSearchProject(projects:List<ProjectBean>,isMoreRequest:Boolean)

    fun responseRelationProjectToGroup(isRelation:Boolean)
}
