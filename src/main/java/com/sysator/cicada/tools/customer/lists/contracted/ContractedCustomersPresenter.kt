/*
 * Drives a contracted-customer list screen by keeping one request object, rewriting its fields
 * from filter picks, member-type switches and chosen user ids, then asking the module for a fresh
 * first page or the next page and passing the result to the view. Filter options are fetched once,
 * kept in filterData and reused afterwards. Every subscriber is registered through addDisposable.
 */
package com.sysator.cicada.tools.customer.lists.contracted

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.NormalFilter
import com.sysator.cicada.tools.customer.RequestCustomerBean
import com.sysator.cicada.tools.customer.ResponseCustomerBean
import io.reactivex.subscribers.DisposableSubscriber

class ContractedCustomersPresenter(view: ContractedCustomersContract.View, module: ContractedCustomersContract.Module) :
        BasePresenterImpl<ContractedCustomersContract.View, ContractedCustomersContract.Module>(view, module),
        ContractedCustomersContract.Presenter {

    private var subscriber: DisposableSubscriber<ArrayList<ArrayList<NormalFilter>>>? = null

    var filterData = ArrayList<ArrayList<NormalFilter>>() //后台获取筛选条件的所有可选项
    /**
     * Seven entries, one per filterItems slot; the blank ones sit at indices 2 and 3, which carry
     * the start and end dates.
     */
    private val headers = arrayOf("时间类型", "时间范围", "","", "客户状态", "业务范围", "标签")
    /**
     * Starts as seven empty filters; changeType puts this default back.
     */
    private var filterItems = Array(7) { NormalFilter("", "") }

    /**
     * Built once on first use with customerType "3" and first-page defaults; every later call
     * mutates this same instance.
     */
    private val requestCustomerBean by lazy {
        RequestCustomerBean().run {
            customerType = "3"
            memberType = "1"
            keyword = ""
            timeType = "1"
            startDate = ""
            endDate = ""
            statusId = arrayListOf()
            labelId = arrayListOf()
            page = 1
            pageSize = 10
            this
        }
    }

    override fun subscribe() {

    }

    override fun onGetFilters() {
        // Options already loaded are shown straight away, with no new request.
        if(filterData.isNotEmpty()) view.showFilter(filterData,filter,headers)
        else getFilter(headers)
    }

    private val filter get() = filterItems
    private fun getFilter(headers:Array<String>) {
        subscriber = object : DisposableSubscriberAdapter<ArrayList<ArrayList<NormalFilter>>>(view) {
            init {
                this@ContractedCustomersPresenter.addDisposable(this)
            }

            override fun onNext(filterBean: ArrayList<ArrayList<NormalFilter>>) {
                filterData = filterBean
                view.showFilter(filterData, filterItems, headers)
            }
        }
        // The subscriber is kept so that closing the filter window can dispose of a request that
        // has not finished yet.
        module.getFilter(subscriber!!)
    }

    override fun onClickFilter(filter: Array<NormalFilter>) {
        filterItems = filter
        requestCustomerBean.run {
            // Slot meanings: 0 holds the time type, 2 and 3 hold the dates by name, 4 the status,
            // 5 the scope and 6 the label.
            timeType = filterItems[0].id
            startDate = filterItems[2].name
            endDate = filterItems[3].name
            statusId.clear()
            // An id of "0" adds nothing, so status "5" gives ["5"] while "0" leaves the list
            // empty.
            if (filterItems[4].id != "0") {
                statusId.add(filterItems[4].id)
            }
            labelId.clear()
            if (filterItems[6].id != "0") {
                labelId.add(filterItems[6].id)
            }
            projectScope = filterItems[5].id
        }
        onRefreshCustomerList()
    }

    override fun onFilterWindowDismiss() {
        cancelFilter()
    }

    private fun cancelFilter() {
        subscriber?.dispose()
    }

    override fun addUserIds(searchUserIds: ArrayList<String>) {
        // The existing list is cleared and refilled with the new ids.
        requestCustomerBean.searchUserIds.apply {
            clear()
            addAll(searchUserIds)
        }
        onRefreshCustomerList()
    }

    //切换成员类型并重置筛选条件
    override fun changeType(memberType: String) {
        requestCustomerBean.apply {
            this.memberType = memberType
            timeType = "1"
            startDate = ""
            endDate = ""
            // Fresh lists replace the old ones, and projectScope goes back to empty along with the
            // dates.
            statusId = arrayListOf()
            labelId = arrayListOf()
            projectScope = ""
            page = 1
            pageSize = 10
        }
        filterItems = Array(7) { NormalFilter("", "") }
        onRefreshCustomerList()
    }

    override fun onRefreshCustomerList() {
        // A refresh always starts again from page 1.
        requestCustomerBean.page = 1
        getCustomerList(isMore = false, requestCustomerBean = requestCustomerBean)
    }

    override fun loadMoreCustomerList() {
        // The page is raised before sending, so page 3 requests 4; if that request fails, onError
        // lowers it back to 3.
        requestCustomerBean.page++
        getCustomerList(isMore = true, requestCustomerBean = requestCustomerBean)
    }

    private fun getCustomerList(isMore: Boolean, requestCustomerBean: RequestCustomerBean) {
        module.requestGetCustomerList(requestCustomerBean, object : DisposableSubscriberAdapter<ResponseCustomerBean>(view) {
                    init {
                        this@ContractedCustomersPresenter.addDisposable(this)
                    }

                    override fun onError(t: Throwable) {
                        // Only a failed load-more rolls the page back, because a refresh has
                        // already set it to 1.
                        if (isMore) {
                            requestCustomerBean.page--
                        }
                        super.onError(t)
                    }

                    override fun onNext(t: ResponseCustomerBean) {
                        // isMore decides whether the view appends the result or replaces its list.
                        if (isMore) {
                            view.responseMoreCustomerList(t)
                        } else {
                            view.responseCustomerList(t)
                        }
                    }
                })
    }
}
