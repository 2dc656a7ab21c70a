/*
 * Forwards the view's requests to the module with a fixed page size and hands the results back to
 * the view. Each request builds its own DisposableSubscriberAdapter bound to the view. Its onNext
 * calls the view, and other callbacks are left to the adapter.
 */
package com.sysator.cicada.lawcase.group.relation

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.ListResponse
import com.sysator.cicada.bean.ProjectBean

class GroupProjectRelationPresenter (view: IGroupProjectRelationView, module: IGroupProjectRelationModule): BasePresenterImpl<IGroupProjectRelationView, IGroupProjectRelationModule>(view, module),IGroupProjectRelationPresenter{
    /**
     * Nothing is loaded here; data is fetched only when a request method is called.
     */
    override fun subscribe() {

    }
    private val pageSize = 20

    override fun requestProjectList(exclude_label_id: String, page: Int) {
        module.onProjectList(exclude_label_id, page, pageSize,object : DisposableSubscriberAdapter<ListResponse<ProjectBean>>(view){
            override fun onNext(t: ListResponse<ProjectBean>?) {
                t?.let {
                    view.responseProjectList(it.results!!)
                    // Only an empty first page gives -2; for example, page 1 with count 0 gives
                    // -2, and page 3 with count 0 gives -4.
                    if(page == 1&& t.count==0){
                        view.showStatus(-2, false)
                    }else{
                        view.showStatus(-4, false)
                    }
                }
            }
        })
    }

    override fun requestProjectToGroupRelation(groupId: String, projects: MutableList<String>) {
        module.onProjectToGroupRelation(groupId, projects, object : DisposableSubscriberAdapter<Boolean>(view){
            override fun onNext(t: Boolean?) {
                t?.let {
                    view.responseProjectToGroupRelation(it)
                }
            }
        })
    }
}
