/*
 * Callbacks through which the presenter delivers a project page, the result of a linking request,
 * and a numeric status with a force flag.
 */
package com.sysator.cicada.lawcase.group.relation

import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.ProjectBean

interface IGroupProjectRelationView: BaseView{
    fun responseProjectList(projects:List<ProjectBean>)
    fun responseProjectToGroupRelation(isSuccess: Boolean)
    fun showStatus(status: Int, force: Boolean)
}
