/*
 * Loads organization details for an id through the module and passes the resulting bean to the
 * view.
 */
package com.sysator.cicada.lawcase.create.project.customer.details

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.tools.customer.search_organization_info.OrganizationDetailBean

class ProjectCustomerDetailsPresenter(view: ProjectCustomerDetailsContract.View, module: ProjectCustomerDetailsContract.Module
): BasePresenterImpl<ProjectCustomerDetailsContract.View, ProjectCustomerDetailsContract.Module>(view, module), ProjectCustomerDetailsContract.Presenter{

    override fun getOrganizationDetails(id: String){

        // An empty id is dropped silently: no request is made and the view receives nothing.
        if(id.isEmpty()){
            return
        }

        // Only onNext is overridden; error and completion handling come from
        // DisposableSubscriberAdapter, which is given the view.
        module.responstOrganizationDetail(id, object : DisposableSubscriberAdapter<OrganizationDetailBean>(view) {
            override fun onNext(t: OrganizationDetailBean) {
                view.responseOrganizationDetails(t)
            }

        })
    }

    /**
     * Nothing starts here; loading happens only when getOrganizationDetails is called.
     */
    override fun subscribe() {
    }
}
