/*
 * Contract the search screen calls to start a project search.
 */
package com.sysator.cicada.lawcase.group.details.search

import com.sysator.cicada.base.mvp.BasePresenter

import java.util.ArrayList

/**
 * <p>
 * 组详情搜索 契约接口 Presenter <br/>
 */
interface IGroupDetailsSearchPresenter : BasePresenter {
    fun requestSearchProject(searchKey: String, page_num: Int, projectIds: ArrayList<String>)
}
