/*
 * Defines the model-view-presenter contract for the finance management screens, which cover five
 * paged record lists (stamp, contract, pay, income, invoice) plus review actions on single
 * records. Module methods do the fetching and posting and report results through the
 * DisposableSubscriberAdapter they are given, while the matching Presenter methods take no
 * subscriber, so the Presenter builds the subscribers and routes outcomes to the View. All list
 * loading goes through one Presenter entry point keyed by an Int type, but the Module has one
 * fetch per kind with an explicit pageSize, so the Presenter picks the page size. Each View list
 * callback gets the page number back with the response.
 */
package com.sysator.cicada.tools.financemanage

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.ListResponse
import com.sysator.cicada.cooperate.activity.projectdetail.finance.ProjectFinanceFragment
import com.sysator.cicada.cooperate.entity.FinanceIncomeDetail
import com.sysator.cicada.tools.finance.single.SingleItemBean
import com.sysator.cicada.tools.financemanage.bean.ContractManageBean
import com.sysator.cicada.tools.financemanage.bean.IncomeManageBean
import com.sysator.cicada.tools.financemanage.bean.InvoiceManageBean
import com.sysator.cicada.tools.financemanage.bean.PayManageBean
import com.sysator.cicada.tools.financemanage.bean.StampManageBean

import java.util.ArrayList

interface FinanceManageContract {
    /**
     * Data layer; every method here is asynchronous and returns nothing, so results arrive only
     * through the passed subscriber.
     */
    interface Module : BaseModule {
        /**
         * currentPage and pageSize pick the slice, and keyWord and filters narrow it; both may be
         * null when no search or filter is active. The same shape holds for the other four fetch
         * methods.
         */
        fun fetchStampList(
            currentPage: Int,
            pageSize: Int,
            keyWord: String?,
            filters: Map<String, String>?,
            subscriber: DisposableSubscriberAdapter<ListResponse<StampManageBean>>
        )

        fun fetchContractList(
            currentPage: Int,
            pageSize: Int,
            keyWord: String?,
            filters: Map<String, String>?,
            subscriber: DisposableSubscriberAdapter<ListResponse<ContractManageBean>>
        )

        fun fetchPayList(
            currentPage: Int,
            pageSize: Int,
            keyWord: String?,
            filters: Map<String, String>?,
            subscriber: DisposableSubscriberAdapter<ListResponse<PayManageBean>>
        )

        fun fetchIncomeList(
            currentPage: Int,
            pageSize: Int,
            keyWord: String?,
            filters: Map<String, String>?,
            subscriber: DisposableSubscriberAdapter<ListResponse<IncomeManageBean>>
        )

        fun fetchInvoiceList(
            currentPage: Int,
            pageSize: Int,
            keyWord: String?,
            filters: Map<String, String>?,
            subscriber: DisposableSubscriberAdapter<ListResponse<InvoiceManageBean>>
        )

        /**
         * Reports success as a Boolean through apply; unlike the pass path, id, manageId and
         * financeType are nullable, and stampNumber comes after the subscriber.
         */
        fun rejectFinanceOperate(
            remark: String,
            id: String?,
            manageId: String?,
            financeType: ProjectFinanceFragment.FinanceType?,
            apply: DisposableSubscriberAdapter<Boolean>,
            stampNumber: String
        )

        /**
         * number, numberId, remark and files are all optional, while id, manageId and financeType
         * are required.
         */
        fun passFinanceOperate(
            number: String?,
            numberId: String?,
            remark: String?,
            files: ArrayList<String>?,
            id: String,
            manageId: String,
            financeType: ProjectFinanceFragment.FinanceType,
            apply: DisposableSubscriberAdapter<Boolean>
        )

        /**
         * Only the income record kind has a dedicated detail fetch here.
         */
        fun loadFinanceIncomeDetail(
            id: String,
            disposableSubscriberAdapter: DisposableSubscriberAdapter<FinanceIncomeDetail>
        )

        /**
         * Takes the same arguments as passFinanceOperate plus an Int operate code, so one call
         * carries an action chosen at run time.
         */
        fun operateFinance(
            number: String?,
            numberId: String?,
            remark: String?,
            files: ArrayList<String>?,
            id: String,
            manageId: String,
            financeType: ProjectFinanceFragment.FinanceType,
            operate: Int,
            apply: DisposableSubscriberAdapter<Boolean>
        )

        /**
         * Fetches the selectable stamp types as single-choice items.
         */
        fun loadStampType(adapter: DisposableSubscriberAdapter<List<SingleItemBean>>)
    }

    /**
     * View-facing operations; the Presenter supplies the subscribers that the Module methods
     * require.
     */
    interface Presenter : BasePresenter {
        /**
         * financeType is one of the TYPE_ constants of FinanceManageListFragment, which the
         * Presenter maps to the matching Module fetch.
         */
        fun requestList(financeType: Int, currentPage: Int, keyWord: String?, filters: Map<String, String>?)

        /**
         * Uses the FinanceType enum rather than the Int list type.
         */
        fun requestFinanceDetail(
            type: ProjectFinanceFragment.FinanceType,
            id: String
        )

        fun loadStampType()

        fun passFinanceOperate(
            number: String?,
            numberId: String?,
            remark: String?,
            files: ArrayList<String>?,
            id: String,
            manageId: String,
            financeType: ProjectFinanceFragment.FinanceType
        )

        /**
         * stampNumber defaults to an empty string, so callers that have no stamp number can leave
         * it out.
         */
        fun rejectFinanceOperate(
            remark: String,
            id: String?,
            manageId: String?,
            financeType: ProjectFinanceFragment.FinanceType?,
            stampNumber: String = ""
        )

        /**
         * Presenter form of Module.operateFinance, without the subscriber.
         */
        fun operateFinance(
            number: String?,
            numberId: String?,
            remark: String?,
            files: ArrayList<String>?,
            id: String,
            manageId: String,
            financeType: ProjectFinanceFragment.FinanceType,
            operate: Int
        )
    }


    /**
     * Result callbacks; each list callback gets the page that was requested, which it can use to
     * decide whether to replace or append rows.
     */
    interface View : BaseView {
        fun onStampLoaded(stamps: ListResponse<StampManageBean>, currentPage: Int)

        fun onInvoiceLoaded(contracts: ListResponse<InvoiceManageBean>, currentPage: Int)

        fun onPayLoaded(contracts: ListResponse<PayManageBean>, currentPage: Int)

        fun onIncomeLoaded(contracts: ListResponse<IncomeManageBean>, currentPage: Int)

        fun onContractLoaded(contracts: ListResponse<ContractManageBean>, currentPage: Int)

        /**
         * Carries no data; the list fragment reacts by reloading from page 1.
         */
        fun onRejectFinanceSuccess()

        fun onFinanceIncomeDetailLoad(financeIncomeDetail: FinanceIncomeDetail)

        fun onPassFinanceSuccess()

        fun onStampTypeLoaded(types: List<SingleItemBean>)
    }
}
