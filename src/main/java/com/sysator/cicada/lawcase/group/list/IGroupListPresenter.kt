/*
 * Actions the group list screen forwards to its presenter: searching, paging, refreshing, handling
 * the filter window and the two-step delete of a group.
 */
package com.sysator.cicada.lawcase.group.list

import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.bean.FilterItem
import com.sysator.cicada.lawcase.group.select.GroupBean

interface IGroupListPresenter : BasePresenter {
    fun onSearch(keyword: String, immediately: Boolean)
    fun onHindChanged(hidden: Boolean, isSearch: Boolean)//隐藏状态改变
    fun onGetFilter()//获取筛选项
    fun onClickFilter(filter: Array<FilterItem>)
    fun onFilterWindowDismiss()
    fun onLoadMore(count : Int)
    fun onRefresh()
    fun onDeleteGroup(group: GroupBean)
    fun requestDeleteGroup(group: GroupBean)
}
