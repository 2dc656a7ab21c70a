/*
 * Runs the keyword search by keeping one RequestCustomerBean as shared state for the current
 * keyword and page. A keyword change or a refresh resets the page to 1 and reports through
 * responseCustomerList. Load-more moves the page forward first and reports through
 * responseMoreCustomerList. If a load-more request fails, its page advance is undone. Deletions
 * pass the list position through to the view.
 */
package com.sysator.cicada.tools.customer.search.nochoice.record

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.tools.customer.RecordInfo
import com.sysator.cicada.tools.customer.RequestCustomerBean
import com.sysator.cicada.tools.customer.ResponseRecordInfo

/**
 * 无条件搜索跟进记录
 */
class SearchFollowUpRecordPresenter(view: SearchFollowUpRecordContract.View, module: SearchFollowUpRecordContract.Module)
    : BasePresenterImpl<SearchFollowUpRecordContract.View, SearchFollowUpRecordContract.Module>(view, module), SearchFollowUpRecordContract.Presenter {

    /**
     * Starts with an empty keyword on page 1, and every list method changes this one bean in
     * place.
     */
    private val requestCustomerBean: RequestCustomerBean by lazy {
        RequestCustomerBean().apply {
            keyword = ""
            page = 1
        }
    }

    override fun inputKeyword(keyword: String) {
        requestCustomerBean.keyword = keyword
        onRefreshCustomerList()
    }

    override fun onRefreshCustomerList() {
        requestCustomerBean.page = 1
        getCustomerList(false, requestCustomerBean)
    }

    override fun loadMoreCustomerList() {
        // The page is raised before the request, so the bean names the page being fetched. For
        // example, after page 2 loads, the next call requests page 3.
        requestCustomerBean.page = requestCustomerBean.page + 1
        getCustomerList(true, requestCustomerBean)
    }

    private fun getCustomerList(isMore: Boolean, bean: RequestCustomerBean) {
        // Captured so that onError can see whether a later call changed the page while this
        // request was running.
        val requestedPage = bean.page
        module.requestGetCustomerList(bean, object : DisposableSubscriberAdapter<ResponseRecordInfo>(view) {
            override fun onError(t: Throwable) {
                // Undoes only a failed load-more that no other call has overtaken. If page 3
                // fails, the page goes back to 2 and the next load-more asks for 3 again. If a
                // refresh has already reset the page to 1, the page is left alone.
                if (isMore && bean.page == requestedPage) {
                    bean.page = requestedPage - 1
                }
                super.onError(t)
            }
            override fun onNext(t: ResponseRecordInfo) {
                if (isMore) {
                    this@SearchFollowUpRecordPresenter.view.responseMoreCustomerList(t)
                } else {
                    this@SearchFollowUpRecordPresenter.view.responseCustomerList(t)
                }
            }
        })
    }

    override fun onDeleteComment(positionComment: Int, id: String) {
        // No list state is touched here, and positionComment is only captured for the callback.
        module.requestDeleteComment(id, object : DisposableSubscriberAdapter<RecordInfo>(view) {
            override fun onNext(t: RecordInfo) {
                this@SearchFollowUpRecordPresenter.view.responseDeleteComment(positionComment, t)
            }
        })
    }

    /**
     * Empty, so nothing loads until inputKeyword, onRefreshCustomerList or loadMoreCustomerList is
     * called.
     */
    override fun subscribe() {
    }
}
