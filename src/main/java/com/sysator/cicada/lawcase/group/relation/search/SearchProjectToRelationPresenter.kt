/*
 * Connects the search screen to its module. Each request passes the module a
 * DisposableSubscriberAdapter tied to the view, and that subscriber forwards non-null results to
 * the view callbacks. Search results also set a status code, while link results pass straight
 * through. Null emissions are dropped with no view call.
 */
package com.sysator.cicada.lawcase.group.relation.search

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.ListResponse
import com.sysator.cicada.bean.ProjectBean

import java.util.ArrayList

class SearchProjectToRelationPresenter(view: ISearchProjectToRelationView,module:ISearchProjectToRelationModule)
    : BasePresenterImpl<ISearchProjectToRelationView,ISearchProjectToRelationModule>(view,module) ,ISearchProjectToRelationPresenter{


    /**
     * The callback captures page, so the load-more flag and the empty check use the page that was
     * requested, even if another search starts meanwhile.
     */
    override fun requestSearchProject(searchKey: String, groupId: String, page: Int) {
        module.onSearchProject(searchKey,groupId,page,object : DisposableSubscriberAdapter<ListResponse<ProjectBean>>(view){
            override fun onNext(t: ListResponse<ProjectBean>?) {
                if(t != null){
                    // The second argument (a load-more) is true for every page after the first.
                    view.responseSearchProject(t.results,page != 1)
                    // an empty first page gets status -2, anything else -4
                    if(page == 1 && t.count == 0){
                        view.showStatus(-2,false)
                    }else{
                        view.showStatus(-4,false)
                    }
                }
            }
        })
    }

    /**
     * Only onNext is overridden, so error and completion handling come from
     * DisposableSubscriberAdapter.
     */
    override fun requestRelationProjectToGroup(groupId: String, projectIds: ArrayList<String>) {
        module.onRelationProjectToGroup(groupId,projectIds,object : DisposableSubscriberAdapter<Boolean>(view){
            override fun onNext(t: Boolean?) {
                if(t != null){
                    view.responseRelationProjectToGroup(t)
                }
            }
        })
    }

    /**
     * Nothing starts here on subscribe; every request waits for the view to call one of the
     * request methods.
     */
    override fun subscribe() {

    }
}
