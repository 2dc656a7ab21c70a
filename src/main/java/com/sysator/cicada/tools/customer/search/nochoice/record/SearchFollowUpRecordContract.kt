/*
 * Declares the module, view and presenter interfaces for a keyword-only search of follow-up
 * records. Presenter methods start module requests, and each request reports its result to a
 * DisposableSubscriber supplied by the caller. The view receives results through separate
 * callbacks for a fresh first page, for later pages and for a deleted record.
 */
package com.sysator.cicada.tools.customer.search.nochoice.record

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.tools.customer.RecordInfo
import com.sysator.cicada.tools.customer.RequestCustomerBean
import com.sysator.cicada.tools.customer.ResponseRecordInfo

import io.reactivex.subscribers.DisposableSubscriber

/**
 * 无条件搜索跟进记录
 */
interface SearchFollowUpRecordContract {

    /**
     * Module
     */
    interface Module : BaseModule {

        fun requestGetCustomerList(requestCustomerBean: RequestCustomerBean, subscriber: DisposableSubscriber<ResponseRecordInfo>)

        fun requestDeleteComment(id: String, subscriber: DisposableSubscriber<RecordInfo>)
    }

    /**
     * View
     */
    interface View : BaseView {

        fun responseCustomerList(commentBeanList: ResponseRecordInfo)

        /**
         * positionComment is the same value the presenter got in onDeleteComment, passed back
         * unchanged next to the record that the server returned.
         */
        fun responseDeleteComment(positionComment: Int, recordInfo: RecordInfo)

        /**
         * Called only for load-more results, while responseCustomerList gets the results of a
         * refresh or a keyword change.
         */
        fun responseMoreCustomerList(commentBeanList: ResponseRecordInfo)
    }

    /**
     * Presenter
     */
    interface Presenter : BasePresenter {

        fun onDeleteComment(positionComment: Int, id: String)

        fun onRefreshCustomerList()

        fun loadMoreCustomerList()

        fun inputKeyword(keyword: String)
    }
}
