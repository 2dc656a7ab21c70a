/*
 * Drives a paged customer list by keeping one request object that search, refresh and load-more
 * all change before asking the module for data. subscribe, onSearch and onRefreshCustomerList set
 * the page to 1 and hand results to the view as a fresh list, while loadMoreCustomerList advances
 * the page and hands results over as more items. Each request's subscriber is registered through
 * addDisposable.
 */
package com.sysator.cicada.tools.customer.lists.choicefollow

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.tools.customer.RequestCustomerBean
import com.sysator.cicada.tools.customer.ResponseCustomerBean

import java.util.ArrayList

class ChoiceFollowUpPresenter(
    view: ChoiceFollowUpContract.View, module: ChoiceFollowUpContract.Module
) : BasePresenterImpl<ChoiceFollowUpContract.View, ChoiceFollowUpContract.Module>(view, module),
    ChoiceFollowUpContract.Presenter {

    /**
     * Built once and reused for every request, so the keyword and page number carry over between
     * calls; each page asks for 20 items.
     */
    private val requestCustomerBean: RequestCustomerBean by lazy {
        RequestCustomerBean().apply {
            customerType = "0"
            memberType = "1"
            keyword = ""
            timeType = "1"
            startDate = ""
            endDate = ""
            statusId = ArrayList()
            labelId = ArrayList()
            page = 1
            pageSize = 20
        }
    }

    override fun subscribe() {
        onRefreshCustomerList()
    }

    override fun onSearch(keyWord: String) {
        requestCustomerBean.keyword = keyWord
        onRefreshCustomerList()
    }

    override fun onRefreshCustomerList() {
        requestCustomerBean.page = 1
        getCustomerList(false, requestCustomerBean)
    }

    override fun loadMoreCustomerList() {
        // The page moves forward before the request, for example from 1 to 2, and onError moves it
        // back to 1 if that load fails.
        requestCustomerBean.page += 1
        getCustomerList(true, requestCustomerBean)
    }

    /**
     * isMore decides which view callback receives the response.
     */
    private fun getCustomerList(isMore: Boolean, requestCustomerBean: RequestCustomerBean) {
        module.requestGetCustomerList(requestCustomerBean, object : DisposableSubscriberAdapter<ResponseCustomerBean>(view) {
            override fun onNext(t: ResponseCustomerBean) {
                // Deliver to the presenter's current view
                val presenterView = this@ChoiceFollowUpPresenter.view
                if (isMore) presenterView.responseMoreCustomerList(t) else presenterView.responseCustomerList(t)
            }

            override fun onError(t: Throwable) {
                // A failed page load steps the page back so the next load asks for the same page.
                if (isMore && requestCustomerBean.page > 1) requestCustomerBean.page -= 1
                super.onError(t)
            }
        }.also { addDisposable(it) })
    }
}
