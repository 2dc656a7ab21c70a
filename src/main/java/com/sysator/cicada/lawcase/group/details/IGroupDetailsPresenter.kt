package com.sysator.cicada.lawcase.group.details

import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.bean.FilterItem

/**
 * <p>
 * 分组详情 契约接口 Presenter <br/>
 */
interface IGroupDetailsPresenter : BasePresenter {
    // 请求分组信息 和项目列表
    fun requestGroupInfoAndGroupList(groupId: String, currentPage: Int)
    // 请求分组项目列表
    fun requestGroupProjectList(id: String, currentPage: Int)
    // 收藏 或 取消收藏项目
    fun onStarProject(projectId: String, favorite: Boolean)
    // 获取筛选条件
    fun onGetFilter()
    // 筛选点击
    fun onClickFilter(groupId: String, filter: Array<FilterItem>)
    // 筛选框隐藏
    fun onFilterWindowDismiss()

}
