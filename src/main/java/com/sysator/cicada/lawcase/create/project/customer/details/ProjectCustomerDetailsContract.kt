/*
 * Ties together the three roles of the organization-detail lookup: the Presenter receives an id,
 * the Module runs the request and reports to a DisposableSubscriber, and the View receives the
 * resulting OrganizationDetailBean.
 */
package com.sysator.cicada.lawcase.create.project.customer.details

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.tools.customer.search_organization_info.OrganizationDetailBean

import io.reactivex.subscribers.DisposableSubscriber

interface ProjectCustomerDetailsContract{
    interface View: BaseView{
        fun responseOrganizationDetails(t: OrganizationDetailBean)
    }

    interface Module: BaseModule{
        fun responstOrganizationDetail(id: String, subscriber: DisposableSubscriber<OrganizationDetailBean>)
    }

    interface Presenter: BasePresenter{
        fun getOrganizationDetails(id: String)
    }
}
