/*
 * Connects the customer screen's view to its module. Each public method starts one module request
 * with an anonymous DisposableSubscriberAdapter, whose onNext passes the result to a matching View
 * callback. The view and module fields used here come from BasePresenterImpl.
 */
package com.sysator.cicada.lawcase.create.project.customer.create

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.CheckCustomerExistResponse
import com.sysator.cicada.tools.customer.ContactsInfoBean
import com.sysator.cicada.tools.customer.search_organization_info.OrganizationDetailBean
import com.sysator.cicada.tools.customer.search_organization_info.OrganizationSearchBean

class CreateOrEditCustomerPresenter(
    view: CreateOrEditCustomerContract.View,
    module: CreateOrEditCustomerContract.Module
) :
    BasePresenterImpl<CreateOrEditCustomerContract.View, CreateOrEditCustomerContract.Module>(view, module),
    CreateOrEditCustomerContract.Presenter {

    /**
     * Nothing starts on subscribe; requests run only when the view calls one of the methods below.
     */
    override fun subscribe() {

    }

    override fun searchOrganization(keyWord: String) {
        module.loadOrganizationInfo(keyWord, object :
            DisposableSubscriberAdapter<OrganizationSearchBean>(view, true) {
            override fun onNext(t: OrganizationSearchBean) {
                view.showOrganizationInfo(t)
            }
        })
    }

    override fun getOrganizationDetails(id: String) {
        module.responstOrganizationDetail(id,
            object :
                DisposableSubscriberAdapter<OrganizationDetailBean>(view) {
                override fun onNext(t: OrganizationDetailBean) {
                    view.responseOrganizationDetails(t)
                }
            })
    }

    override fun checkContactExist(name: String, contactInfos: ArrayList<ContactsInfoBean>) {

        module.checkContactExist(name, contactInfos,
            object : DisposableSubscriberAdapter<CheckCustomerExistResponse>(view, true) {
                override fun onNext(t: CheckCustomerExistResponse?) {
                    // Only an explicit exists == false continues creation. Example: exists = true
                    // with a two-entry repeat list shows the error. A null response, or exists
                    // true or null with an empty or null list, does nothing.
                    if (t?.exists == false) {
                        view.continueCreateCustomer()
                    } else if (!t?.customerRepeatInfoList.isNullOrEmpty()) {
                        view.showExistError(t?.customerRepeatInfoList)
                    }
                }
            })
    }
}
