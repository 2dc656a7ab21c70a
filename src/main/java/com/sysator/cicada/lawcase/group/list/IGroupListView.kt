/*
 * Callbacks the presenter uses to render the group list: replacing or appending results, status
 * and filter visibility, the filter window, and the delete confirmation and result.
 */
package com.sysator.cicada.lawcase.group.list

import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.FilterItem
import com.sysator.cicada.lawcase.group.select.GroupBean

interface IGroupListView: BaseView {
    fun showGroupList(list: List<GroupBean>)
    fun showLoadMoreList(lawCases: List<GroupBean>)
    fun showStatus(status: Int,force: Boolean = false)
    fun showFilterVisible(visible: Boolean)
    fun showFilter(data: List<List<FilterItem>>, selector: Array<FilterItem>, headers: Array<String>)
    fun onDeleteClick(group: GroupBean)
    fun responseClickDelete(group: GroupBean)
}
