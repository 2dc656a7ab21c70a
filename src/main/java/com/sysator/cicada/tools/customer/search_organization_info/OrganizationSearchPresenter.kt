/*
 * Keeps the page cursor for organization keyword search and forwards each search to the module.
 * Results are passed to the view.
 */
package com.sysator.cicada.tools.customer.search_organization_info

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter

class OrganizationSearchPresenter(view: OrganizationSearchContract.View,module:OrganizationSearchContract.Module)
    : BasePresenterImpl<OrganizationSearchContract.View,OrganizationSearchContract.Module>(view,module),OrganizationSearchContract.Presenter {

    /**
     * Current page: 0 after a fresh search, then raised by one for each load-more.
     */
    var page = 0


    override fun searchOrganizationKey(isLoadMore:Boolean,currentKeyWord: String) {
        // Page is changed before the request, so a search followed by two load-mores requests
        // pages 0, 1 and 2.
        when{
            isLoadMore.not() -> page =0
            isLoadMore -> page ++
        }

        module.loadOrganizationKey(currentKeyWord,page,object : DisposableSubscriberAdapter<ResponseOrganizationKeyBean>(view,false){
            override fun onNext(t: ResponseOrganizationKeyBean) {
                view.showGetData(isLoadMore,t)
            }

            // A failed load-more steps page back, so the next load-more retries that page: failing
            // at 2 returns to 1, and the next load-more asks for 2 again.
            override fun onError(t: Throwable) {
                super.onError(t)
                if(isLoadMore){
                    page--
                }
            }
            // The refresh layout is told that loading finished only on completion of a load-more,
            // not on error.
            override fun onComplete() {
                super.onComplete()
                if(isLoadMore) {
                    view.refreshLayout().onLoadFinished()
                }
            }
        })
    }

    override fun subscribe() {
    }
}
