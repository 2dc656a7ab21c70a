/*
 * Declares the view, presenter and model roles of the finance list screen, plus the list type
 * codes the model switches on.
 */
package com.sysator.cicada.tools.finance.list

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.tools.finance.contract.create.ProjectInfo
import io.reactivex.subscribers.DisposableSubscriber

interface FinanceListContract {

    /**
     * Type codes passed to Module.loadFinanceList, where each selects one service endpoint.
     */
    companion object {
        const val TYPE_STAMP = 1 // 用章list
        const val TYPE_CONTRACT = 2 // 合同list
        const val TYPE_RECEIPT = 3 // 收款list
        const val TYPE_INVOICE = 4 // 发票list
        const val TYPE_PAY = 5 // 支付list
    }

    interface View : BaseView {

        fun showTitle(title: String)

        fun showHeader(header: String)

        fun showEmptyView(type: Int)

        fun showRefresh(data: List<FinanceBean>)

        fun showLoadMore(data: List<FinanceBean>)
    }

    interface Presenter : BasePresenter {

        val projectInfo: ProjectInfo

        fun onRefresh()

        fun onLoadMore(count: Int)

        fun onNewFinance(financeBean: FinanceBean)
    }

    interface Module : BaseModule {

        /**
         * The type should be one of the companion codes. The loaded items, or an error, reach the
         * given subscriber.
         */
        fun loadFinanceList(type: Int, projectId: String, subscriber: DisposableSubscriber<List<FinanceBean>>)

        fun newFinance(financeBean: FinanceBean, subscriber: DisposableSubscriber<Boolean>)
    }
}
