/*
 * Drives a paged customer search for one fixed customer type and member type by keeping a single
 * request bean that every call changes: refresh resets the page to 1, load-more advances it, and a
 * keyword search also clears the filters before refreshing. Replies go to the view's list or
 * more-list callback depending on which call started them.
 */
package com.sysator.cicada.tools.customer.search.nochoice.customer

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.tools.customer.RequestCustomerBean
import com.sysator.cicada.tools.customer.ResponseCustomerBean

class CustomerSearchByNoChoicePresenter(
    view: CustomerSearchByNoChoiceContract.View,
    module: CustomerSearchByNoChoiceContract.Module,
    private val customer_type: String,
    private val member_type: String
) :
    BasePresenterImpl<CustomerSearchByNoChoiceContract.View, CustomerSearchByNoChoiceContract.Module>(
        view,
        module
    ), CustomerSearchByNoChoiceContract.Presenter {
    override fun subscribe() = Unit

    /**
     * Created on first use and then shared by every call, so the page number and filters carry
     * over from one request to the next.
     */
    private val requestCustomerBean: RequestCustomerBean by lazy {
        RequestCustomerBean().apply {
            customerType = customer_type
            memberType = member_type
            keyword = ""
            timeType = "1"
            startDate = ""
            endDate = ""
            statusId = arrayListOf()
            labelId = arrayListOf()
            page = 1
            pageSize = 10
        }
    }

    override fun loadMoreCustomerList() {
        // From page 1 after a refresh, the first load-more asks for page 2; the page is raised
        // before the request, which is why a failure lowers it again.
        requestCustomerBean.page++
        getCustomerList(true, requestCustomerBean)
    }

    override fun onRefreshCustomerList() {
        requestCustomerBean.page = 1
        getCustomerList(false, requestCustomerBean)
    }

    /**
     * Only the keyword and the default filters are written here; customer type and member type
     * stay as given to the constructor.
     */
    override fun inputKeyword(keyword: String) {
        //设置初始值
        requestCustomerBean.apply {
            this.keyword = keyword
            timeType = "1"
            startDate = ""
            endDate = ""
            statusId = arrayListOf()
            labelId = arrayListOf()
            page = 1
            pageSize = 10
        }
        onRefreshCustomerList()
    }


    private fun getCustomerList(isMore: Boolean, bean: RequestCustomerBean) {
        module.requestGetCustomerList(bean,
            object : DisposableSubscriberAdapter<ResponseCustomerBean>(view) {
                override fun onNext(t: ResponseCustomerBean) {
                    if (isMore) {
                        this@CustomerSearchByNoChoicePresenter.view.responseMoreCustomerList(t)
                    } else {
                        this@CustomerSearchByNoChoicePresenter.view.responseCustomerList(t)
                    }
                }

                override fun onError(t: Throwable) {
                    // A failed load-more gives back its page so the next attempt asks for it again.
                    if (isMore) {
                        bean.page--
                    }
                    super.onError(t)
                }
            })
    }
}
