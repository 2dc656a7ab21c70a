package com.sysator.cicada.lawcase.group.details

import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.FilterItem
import com.sysator.cicada.bean.GroupInformation
import com.sysator.cicada.bean.ProjectBean

/**
 * <p>
 * 分组详情 契约接口 View <br/>
 */
interface IGroupDetailsView : BaseView {
    // 获得分组信息
    fun responsetGroupInfo(groupInformation: GroupInformation)
    // 获得分组 项目列表
    fun responseProjectGroupList(projects: List<ProjectBean>, isMoreList: Boolean, projectTotal: Int)
    // 显示收藏状态
    fun showStarStatus(projectId: String, favorite: Boolean)
    // 显示状态
    fun showStatus(status: Int, force: Boolean)
    // 显示筛选条件
    fun showFilter(data: List<List<FilterItem>>, selector: Array<FilterItem>, headers: Array<String>)
}
