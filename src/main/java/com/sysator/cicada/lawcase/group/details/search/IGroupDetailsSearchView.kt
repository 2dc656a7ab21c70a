/*
 * Contract through which search results reach the screen.
 */
package com.sysator.cicada.lawcase.group.details.search

import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.ProjectBean

/**
 * <p>
 * 组详情搜索 契约接口 View <br/>
 */
interface IGroupDetailsSearchView : BaseView {
    fun responseSearchProject(projectList: List<ProjectBean>)
}
