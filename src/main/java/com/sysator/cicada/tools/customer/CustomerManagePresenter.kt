/*
 * Drives the customer list through one lazily built RequestCustomerBean that holds the filters and
 * page and is shared by every call. subscribe and changeType both end in a refresh, which resets
 * to page 1. Load-more moves to the next page. Both reach getCustomerList, whose isMore flag
 * decides whether the view replaces or appends the list.
 */
package com.sysator.cicada.tools.customer

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.tools.customer.filter.DateUtilsWarap

class CustomerManagePresenter(mView: CustomerManageContract.View,
                              mModule: CustomerManageContract.Module)
    : BasePresenterImpl<CustomerManageContract.View, CustomerManageContract.Module>(mView, mModule), CustomerManageContract.Presenter {
    /**
     * The defaults are customer type "0", time type "3", an empty keyword and empty filter lists,
     * page 1 of 20, and the date range from DateUtilsWarap.
     */
    private val requestCustomerBean: RequestCustomerBean by lazy {
        RequestCustomerBean().apply {
            this.customerType = "0"
            this.keyword = ""
            this.timeType = "3"
            this.startDate = DateUtilsWarap.getTimeRangeToDays()[0]
            this.endDate = DateUtilsWarap.getTimeRangeToDays()[1]
            this.statusId = arrayListOf()
            this.labelId = arrayListOf()
            this.page = 1
            this.pageSize = 20
        }
    }

    override fun subscribe() {
        onRefreshCustomerList()
    }

    override fun changeType(times: Array<String>) {
        requestCustomerBean.startDate = times[0]
        requestCustomerBean.endDate = times[1]
        onRefreshCustomerList()
    }

    override fun onRefreshCustomerList() {
        requestCustomerBean.page = 1
        getCustomerList(false, requestCustomerBean)
    }

    override fun loadMoreCustomerList() {
        requestCustomerBean.page += 1
        getCustomerList(true, requestCustomerBean)
    }

    private fun getCustomerList(isMore: Boolean, bean: RequestCustomerBean) {
        // The page is captured here because the shared bean can change before this callback runs.
        val requestedPage = bean.page
        module.requestGetCustomerList(bean, object : DisposableSubscriberAdapter<ResponseCustomerBean>(view) {
            override fun onError(e: Throwable) {
                super.onError(e)
                // A failed load-more steps the page back, so the next try asks for the same page.
                // For example, page 3 fails, the page returns to 2, and the next load-more asks
                // for 3 again. If a refresh has reset the page in the meantime, it is left alone.
                if (isMore && bean.page == requestedPage) {
                    bean.page -= 1
                }
            }
            override fun onNext(t: ResponseCustomerBean) {
                if (isMore) {
                    this@CustomerManagePresenter.view.responseMoreCustomerList(t)
                } else {
                    this@CustomerManagePresenter.view.responseCustomerList(t)
                }
            }
        })
    }
}
