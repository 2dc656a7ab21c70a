/*
 * Contract for the search data source, which pushes one page of matching projects into a
 * subscriber the caller supplies.
 */
package com.sysator.cicada.lawcase.group.details.search

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.bean.ListResponse
import com.sysator.cicada.bean.ProjectBean

import io.reactivex.subscribers.DisposableSubscriber

import java.util.ArrayList

/**
 * <p>
 * 组详情搜索 契约接口 Module <br/>
 */
interface IGroupDetailsSearchModule : BaseModule {
    /**
     * page_num picks the page, and projectIds limits which projects are searched.
     */
    fun onSearchProject(searchKey: String, page_num: Int, projectIds: ArrayList<String>, subscriber: DisposableSubscriber<ListResponse<ProjectBean>>)
}
