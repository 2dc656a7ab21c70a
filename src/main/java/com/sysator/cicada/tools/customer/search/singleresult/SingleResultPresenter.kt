/*
 * Runs a paged customer search for one customer type and keyword. Subscribe and refresh both load
 * page 1, and load-more moves on to the next page. All three share one lazily built request object
 * whose page number they change in place. Each load passes that request to the module. The result
 * goes to either the first-page or the next-page view callback, and a failed next-page load steps
 * the page back.
 */
package com.sysator.cicada.tools.customer.search.singleresult

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.tools.customer.RequestCustomerBean
import com.sysator.cicada.tools.customer.ResponseCustomerBean

class SingleResultPresenter(
    view: SingleResultContract.View,
    module: SingleResultContract.Module,
    customer_type: String,
    keyWord: String
) : BasePresenterImpl<SingleResultContract.View, SingleResultContract.Module>(view, module),
    SingleResultContract.Presenter {

    /**
     * Built once on first access and then changed in place, so the page counter carries over
     * between calls. The status and label filters start empty, and each page holds 20 items.
     */
    private val requestCustomerBean by lazy {
        RequestCustomerBean().apply {
            this.customerType = customer_type
            this.memberType = "0"
            this.keyword = keyWord
            this.timeType = "1"
            this.startDate = ""
            this.endDate = ""
            this.statusId = ArrayList()
            this.labelId = ArrayList()
            this.page = 1
            this.pageSize = 20
        }
    }

    override fun subscribe() {
        onRefreshCustomerList()
    }

    override fun onRefreshCustomerList() {
        // Resetting to 1 means a refresh always starts over, however many pages were loaded
        // before.
        requestCustomerBean.page = 1
        getCustomerList(false, requestCustomerBean)
    }

    override fun loadMoreCustomerList() {
        // For example, after page 3 a load-more asks for page 4; if that fails, onError sets it
        // back to 3.
        requestCustomerBean.page += 1
        getCustomerList(true, requestCustomerBean)
    }

    /**
     * isMore decides which view callback receives the response, and whether a failure steps the
     * page back.
     */
    private fun getCustomerList(isMore: Boolean, bean: RequestCustomerBean) {
        module.requestGetCustomerList(bean, object : DisposableSubscriberAdapter<ResponseCustomerBean>(view) {
            override fun onNext(t: ResponseCustomerBean) {
                if (isMore) {
                    view.responseMoreCustomerList(t)
                } else {
                    view.responseCustomerList(t)
                }
            }

            override fun onError(t: Throwable) {
                // A failed page load steps the page back so the next load asks for the same page.
                if (isMore && bean.page > 1) bean.page -= 1
                super.onError(t)
            }
        })
    }

}
