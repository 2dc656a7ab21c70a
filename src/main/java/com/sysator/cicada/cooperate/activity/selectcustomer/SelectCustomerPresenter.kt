/*
 * Holds the current keyword and last loaded page, and turns refresh, load-more and search calls
 * into module requests. A search stores the keyword and refreshes from page 1; results reach the
 * view as a new list or an extra page.
 */
package com.sysator.cicada.cooperate.activity.selectcustomer

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.cooperate.entity.SearchCustomerResponse

class SelectCustomerPresenter(view: SelectCustomerContract.View,
                              module: SelectCustomerContract.Module)
    : BasePresenterImpl<SelectCustomerContract.View, SelectCustomerContract.Module>(view, module),
        SelectCustomerContract.Presenter {

    /**
     * Empty until onSearch sets it; every request sends the current value.
     */
    private var keyword = ""

    private var page = 1

    override fun subscribe() {
        onRefreshCustomerList()
    }

    /**
     * 刷新客户列表
     */
    override fun onRefreshCustomerList() {
        page = 1
        getCustomerList(false)
    }

    /**
     * 加载更多客户列表
     */
    override fun loadMoreCustomerList() {
        // The next page is requested; the counter advances only once that page arrives.
        getCustomerList(true)
    }

    private fun getCustomerList(isMore: Boolean) {
        // With page at 3, load-more asks for 4 while refresh resets to 1 first; page takes
        // requestPage only in onNext, so a failed load-more leaves 3 and the next try asks for 4
        // again.
        val requestPage = if (isMore) page + 1 else page
        module.requestGetCustomerList(keyword, requestPage, object : DisposableSubscriberAdapter<SearchCustomerResponse>(view, false) {
            override fun onNext(t: SearchCustomerResponse) {
                page = requestPage
                if (isMore) {
                    view.responseMoreCustomerList(t.data, t.count)
                } else {
                    view.responseCustomerList(t.data, t.count)
                }
            }
        })
    }

    /**
     * 搜索客户
     */
    override fun onSearch(keyword: String) {
        this.keyword = keyword
        onRefreshCustomerList()
    }
}
