/*
 * Connects the view and the module for the related-project list. The customer id is fixed at
 * construction, and subscribe starts a request with it. Each successful result is forwarded
 * unchanged to the view.
 */
package com.sysator.cicada.tools.customer.project

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.tools.customer.RelatedProjectInfo

class RelationProjectListPresenter constructor(view: RelationProjectListContract.View,
                                               module: RelationProjectListContract.Module, private val id: String)
    : BasePresenterImpl<RelationProjectListContract.View, RelationProjectListContract.Module>(view, module), RelationProjectListContract.Presenter {


    override fun subscribe() {
        // Uses the id given to the constructor, so every call to subscribe issues a fresh request
        // for the same customer.
        requestCustomerRelationProjects(id)
    }

    override fun requestCustomerRelationProjects(id: String) {
        // Only onNext is overridden here, so any other callbacks come from
        // DisposableSubscriberAdapter, which also receives the view.
        module.getCustomerRelationProject(id, object : DisposableSubscriberAdapter<RelatedProjectInfo>(view) {
            override fun onNext(t: RelatedProjectInfo) {
                view.responseCustomerRelationProjects(t)
            }
        })
    }

}
