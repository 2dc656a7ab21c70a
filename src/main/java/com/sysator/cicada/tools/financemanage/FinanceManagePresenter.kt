/*
 * Connects a finance list view to its module. Each public method builds a
 * DisposableSubscriberAdapter bound to the view, registers it with addDisposable, and then passes
 * it to a module call. When the module emits, the subscriber's onNext forwards the result to a
 * matching view callback. requestList chooses one of five list kinds by financeType. The other
 * methods pass, reject or otherwise operate on a finance record, or load a record's detail or the
 * stamp types.
 */
package com.sysator.cicada.tools.financemanage

import com.sysator.cicada.base.mvp.BasePresenterImpl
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

/**
Description : 财务信息管理列表Presenter
 */
class FinanceManagePresenter(view: FinanceManageContract.View, module: FinanceManageContract.Module) :
    BasePresenterImpl<FinanceManageContract.View, FinanceManageContract.Module>(view, module), FinanceManageContract.Presenter {
    /**
     * Sent as pageSize with every list request in requestList. It cannot be changed per call.
     */
    private val PAGE_SIZE = 20


    /**
     * Empty lifecycle hook. Subscriptions made by this presenter are tracked only through
     * addDisposable.
     */
    override fun unSubscribe() {
    }

    /**
     * Empty lifecycle hook. No request is started when the presenter subscribes; loading begins
     * only when the view calls one of the request methods.
     */
    override fun subscribe() {
    }


    /**
     * currentPage, keyWord and filters pass to the module unchanged. currentPage is also handed
     * back with the result so the view knows which page arrived. A financeType matching none of
     * the five TYPE_ constants matches no branch, so no request is made and no callback fires.
     */
    override fun requestList(financeType: Int, currentPage: Int, keyWord: String?, filters: Map<String, String>?) {
        when (financeType) {
            FinanceManageListFragment.TYPE_CONTRACT -> {
                val subscriber = object : DisposableSubscriberAdapter<ListResponse<ContractManageBean>>(view) {
                    override fun onNext(contracts: ListResponse<ContractManageBean>) {
                        view.onContractLoaded(contracts, currentPage)
                    }
                }
                // Registered before the module call, so the subscriber is already tracked when the
                // request starts. The same order is used in every method below.
                addDisposable(subscriber)
                getModule().fetchContractList(currentPage = currentPage, pageSize = PAGE_SIZE, keyWord = keyWord, filters = filters,
                        subscriber = subscriber)
            }
            FinanceManageListFragment.TYPE_INCOME -> {
                val subscriber = object : DisposableSubscriberAdapter<ListResponse<IncomeManageBean>>(view) {
                    override fun onNext(income: ListResponse<IncomeManageBean>) {
                        view.onIncomeLoaded(income, currentPage)
                    }
                }
                addDisposable(subscriber)
                getModule().fetchIncomeList(currentPage = currentPage, pageSize = PAGE_SIZE, keyWord = keyWord, filters = filters,
                        subscriber = subscriber)
            }
            FinanceManageListFragment.TYPE_INVOICE -> {
                val subscriber = object : DisposableSubscriberAdapter<ListResponse<InvoiceManageBean>>(view) {
                    override fun onNext(invoices: ListResponse<InvoiceManageBean>) {
                        view.onInvoiceLoaded(invoices, currentPage)
                    }
                }
                addDisposable(subscriber)
                getModule().fetchInvoiceList(currentPage = currentPage, pageSize = PAGE_SIZE, keyWord = keyWord, filters = filters,
                        subscriber = subscriber)
            }
            // Parameters in this branch and the stamp branch are named income, but they carry
            // PayManageBean and StampManageBean lists. They go to onPayLoaded and onStampLoaded.
            FinanceManageListFragment.TYPE_PAY -> {
                val subscriber = object : DisposableSubscriberAdapter<ListResponse<PayManageBean>>(view) {
                    override fun onNext(income: ListResponse<PayManageBean>) {
                        view.onPayLoaded(income, currentPage)
                    }
                }
                addDisposable(subscriber)
                getModule().fetchPayList(currentPage = currentPage, pageSize = PAGE_SIZE, keyWord = keyWord, filters = filters,
                        subscriber = subscriber)
            }
            FinanceManageListFragment.TYPE_STAMP -> {
                val subscriber = object : DisposableSubscriberAdapter<ListResponse<StampManageBean>>(view) {
                    override fun onNext(income: ListResponse<StampManageBean>) {
                        view.onStampLoaded(income, currentPage)
                    }
                }
                addDisposable(subscriber)
                getModule().fetchStampList(currentPage = currentPage, pageSize = PAGE_SIZE, keyWord = keyWord, filters = filters,
                        subscriber = subscriber)
            }
        }
    }


    /**
     * The Boolean from the module is not inspected. Any onNext, whether true or false, reports
     * onPassFinanceSuccess.
     */
    override fun passFinanceOperate(number: String?, numberId: String?, remark: String?, files: ArrayList<String>?, id: String, manageId: String, financeType: ProjectFinanceFragment.FinanceType) {
        val subscriber = object : DisposableSubscriberAdapter<Boolean>(view) {
            override fun onNext(t: Boolean) {
                view.onPassFinanceSuccess()
            }
        }
        addDisposable(subscriber)
        getModule().passFinanceOperate(number, numberId, remark, files, id, manageId, financeType, subscriber)
    }

    /**
     * Like passFinanceOperate, but also forwards operate to the module. It reports through the
     * same onPassFinanceSuccess callback, so the view cannot tell the two calls apart by callback.
     */
    override fun operateFinance(number: String?, numberId: String?, remark: String?, files: ArrayList<String>?, id: String, manageId: String, financeType: ProjectFinanceFragment.FinanceType, operate: Int) {
        val subscriber = object : DisposableSubscriberAdapter<Boolean>(view) {
            override fun onNext(t: Boolean) {
                view.onPassFinanceSuccess()
            }
        }
        addDisposable(subscriber)
        getModule().operateFinance(number, numberId, remark, files, id, manageId, financeType, operate, subscriber)
    }

    /**
     * The emitted Boolean is ignored here too, and any onNext triggers onRejectFinanceSuccess.
     */
    override fun rejectFinanceOperate(remark: String, id: String?, manageId: String?, financeType: ProjectFinanceFragment.FinanceType?, stampNumber: String) {
        val subscriber = object : DisposableSubscriberAdapter<Boolean>(view) {
            override fun onNext(t: Boolean) {
                view.onRejectFinanceSuccess()
            }
        }
        addDisposable(subscriber)
        // The module signature puts the subscriber before stampNumber, unlike the other module
        // calls, where the subscriber comes last.
        getModule().rejectFinanceOperate(remark, id, manageId, financeType, subscriber, stampNumber)
    }

    override fun requestFinanceDetail(type: ProjectFinanceFragment.FinanceType, id: String) {
        val subscriber = object : DisposableSubscriberAdapter<FinanceIncomeDetail>(view) {
            override fun onNext(t: FinanceIncomeDetail?) {
                // A null detail is dropped, and the view gets no callback for that emission.
                t?.let { view.onFinanceIncomeDetailLoad(it) }
            }
        }
        addDisposable(subscriber)
        // The module receives only id.
        getModule().loadFinanceIncomeDetail(id, subscriber)
    }

    override fun loadStampType() {
        val subscriber = object : DisposableSubscriberAdapter<List<SingleItemBean>>(view) {
            override fun onNext(t: List<SingleItemBean>?) {
                // A null list is dropped. An empty list is still passed to onStampTypeLoaded.
                t?.let { view.onStampTypeLoaded(it) }
            }
        }
        addDisposable(subscriber)
        getModule().loadStampType(subscriber)
    }
}
