/*
 * Keeps one request bean and moves its page counter for refresh and load-more. Each call goes
 * through the module with a subscriber that sends the page to the view as a replacement or as an
 * extra page. Nothing loads on subscribe; fetching starts only when the view calls one of the two
 * presenter methods.
 */
package com.sysator.cicada.tools.customer.search.allresult.fragment

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.tools.customer.RequestCustomerBean
import com.sysator.cicada.tools.customer.ResponseCustomerBean

class ResultFragmentPresenter(view: ResultFragmentContract.View, module: ResultFragmentContract.Module,
                              private val customer_type: String, keyWord: String)
    : BasePresenterImpl<ResultFragmentContract.View, ResultFragmentContract.Module>(view, module), ResultFragmentContract.Presenter {

    /**
     * Built on first use. Only page changes later, so keyword and customer type stay fixed.
     */
    private val requestCustomerBean by lazy {
        RequestCustomerBean().apply {
            customerType = customer_type
            memberType = "0"
            keyword = keyWord
            timeType = "1"
            startDate = ""
            endDate = ""
            statusId = ArrayList<String>()
            labelId = ArrayList<String>()
            page = 1
            pageSize = 20
        }
    }

    override fun onRefreshCustomerList() {
        // Page 1 is requested and the reply replaces the list.
        requestCustomerBean.page = 1
        getCustomerList(false, requestCustomerBean)
    }

    override fun loadMoreCustomerList() {
        // The counter goes up before sending, so the request carries the next page. For example, 1
        // becomes 2, and the onError in getCustomerList sets it back to 1 if that load fails.
        requestCustomerBean.page++
        getCustomerList(true, requestCustomerBean)
    }

    private fun getCustomerList(isMore: Boolean, bean: RequestCustomerBean) {
        module.requestGetCustomerList(bean,
                object : DisposableSubscriberAdapter<ResponseCustomerBean>(view) {
                    override fun onNext(t: ResponseCustomerBean) {
                        if (isMore) {
                            view.responseMoreCustomerList(t)
                        } else {
                            view.responseCustomerList(t)
                        }
                    }

                    override fun onError(t: Throwable) {
                        // A failed load-more gives the page back, so the next attempt asks for it again.
                        if (isMore) {
                            bean.page--
                        }
                        super.onError(t)
                    }
                }.also { addDisposable(it) })
    }

    /**
     * Nothing is fetched here.
     */
    override fun subscribe() = Unit
}
