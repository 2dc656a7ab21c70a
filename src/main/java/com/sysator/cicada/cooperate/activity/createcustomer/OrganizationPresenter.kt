/*
 * Connects the fragment's view contract to OrganizationModule. A search sends the key with a fixed
 * page size and the current page index, then passes any non-empty list to updateOrganizationList.
 * A detail request passes the loaded record to showOrganizationInfo.
 */
package com.sysator.cicada.cooperate.activity.createcustomer

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.tools.customer.search_organization_info.OrganizationSearchBean
import com.sysator.cicada.tools.customer.search_organization_info.ResponseOrganizationKeyBean

class OrganizationPresenter constructor(view: OrganizationBaseInfoContract.View, module: OrganizationBaseInfoContract.Module) : BasePresenterImpl<OrganizationBaseInfoContract.View, OrganizationBaseInfoContract.Module>(view, module), OrganizationBaseInfoContract.Presenter {

    /**
     * No shown code changes this value, so every search asks for page 0.
     */
    private var pageIndex = 0

    companion object {

        const val LIMIT_SIZE = 20
    }

    /**
     * Left empty; this presenter starts no work on subscribe.
     */
    override fun subscribe() {

    }

    override fun searchOrganizationName(key: String) {
        module.searchOrganizationKeyName(key, LIMIT_SIZE.toString(), pageIndex.toString(), object : DisposableSubscriberAdapter<ResponseOrganizationKeyBean>(null) {
            override fun onNext(t: ResponseOrganizationKeyBean?) {
                // A null or empty result is ignored, so the card keeps showing the previous
                // matches.
                if (!t?.data.isNullOrEmpty()) {
                    view.updateOrganizationList(t?.data ?: mutableListOf())
                }
            }
        })
    }

    override fun loadOrganizationDetail(name: String) {
        // This subscriber is given the view and true, while the search subscriber is given null.
        module.loadOrganizationInfo(name, object : DisposableSubscriberAdapter<OrganizationSearchBean>(view, true) {
            override fun onNext(t: OrganizationSearchBean) {
                view.showOrganizationInfo(t)
            }
        })
    }
}
