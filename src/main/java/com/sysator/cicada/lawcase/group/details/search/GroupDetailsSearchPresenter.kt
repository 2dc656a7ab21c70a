/*
 * Connects the search screen to the search module: each request is passed to the module along with
 * a subscriber that hands the result list to the view.
 */
package com.sysator.cicada.lawcase.group.details.search

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.ListResponse
import com.sysator.cicada.bean.ProjectBean

import java.util.ArrayList

/**
 * <p>
 * 组详情搜索Presenter <br/>
 */
class GroupDetailsSearchPresenter(view: IGroupDetailsSearchView,
                                  module: IGroupDetailsSearchModule)
    : BasePresenterImpl<IGroupDetailsSearchView, IGroupDetailsSearchModule>(view, module),
                                        IGroupDetailsSearchPresenter {

    override fun requestSearchProject(searchKey: String, page_num: Int, projectIds: ArrayList<String>) {
        // Callbacks other than onNext are left to DisposableSubscriberAdapter, which is given the
        // view.
        module.onSearchProject(searchKey, page_num, projectIds, object : DisposableSubscriberAdapter<ListResponse<ProjectBean>>(view) {
            override fun onNext(t: ListResponse<ProjectBean>?) {
                // A null page is dropped, so the view gets no call for it.
                t?.let {
                    view.responseSearchProject(it.results)
                }
            }
        })
    }

    /**
     * Nothing loads on subscribe; searches start only through requestSearchProject.
     */
    override fun subscribe() {
    }

}
