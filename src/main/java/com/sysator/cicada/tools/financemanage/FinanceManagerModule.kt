/*
 * Builds and sends the finance-management network requests and hands each result to a
 * caller-supplied DisposableSubscriberAdapter, returning nothing itself. The five list fetches
 * share one pattern. A string query map of paging, optional keyword and caller filters goes to the
 * shared FinanceManageService. The response then runs through RetryFilterFun, HttpBodyFun and
 * SchedulersTransformer before subscription. The approve, reject and operate methods switch on
 * ProjectFinanceFragment.FinanceType, fill the matching request object for stamp, contract,
 * invoice, income or pay, and send it through a ToolsService created per call. Approval sends
 * operation status 2, rejection sends 3, and success reaches the subscriber as a Boolean.
 */
package com.sysator.cicada.tools.financemanage

import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.ListResponse
import com.sysator.cicada.cooperate.activity.projectdetail.finance.ProjectFinanceFragment
import com.sysator.cicada.cooperate.entity.FinanceIncomeDetail
import com.sysator.cicada.http.ApiRequestWrapFun
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.HttpCodeBooleanFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.CoopProjectService
import com.sysator.cicada.service.FinanceManageService
import com.sysator.cicada.service.ToolsService
import com.sysator.cicada.tools.approval.create.CaseNumberInfo
import com.sysator.cicada.tools.approval.finance.RequestContract
import com.sysator.cicada.tools.approval.finance.RequestInvoice
import com.sysator.cicada.tools.approval.finance.RequestPay
import com.sysator.cicada.tools.approval.finance.RequestReceivables
import com.sysator.cicada.tools.approval.finance.RequestStamp
import com.sysator.cicada.tools.finance.single.SingleItemBean
import com.sysator.cicada.tools.financemanage.bean.ContractManageBean
import com.sysator.cicada.tools.financemanage.bean.IncomeManageBean
import com.sysator.cicada.tools.financemanage.bean.InvoiceManageBean
import com.sysator.cicada.tools.financemanage.bean.PayManageBean
import com.sysator.cicada.tools.financemanage.bean.StampManageBean

import java.util.ArrayList
import java.util.HashMap

class FinanceManagerModule : FinanceManageContract.Module {
    /**
     * Created once per module and shared by the five list methods; the operation and detail
     * methods build their own services from ServiceFactory on every call instead.
     */
    private val service = ServiceFactory.create(FinanceManageService::class.java)

    /**
     * The query is built in a fixed order: page and page_size first, then keyword only when
     * non-null, then every filter entry. Because filters go in last, a filter key that matches an
     * earlier one wins; for example filters {"page" to "3"} with currentPage 1 sends page=3. Null
     * filters add nothing. The same order holds in the other four list methods.
     */
    override fun fetchContractList(currentPage: Int, pageSize: Int, keyWord: String?, filters: Map<String, String>?, subscriber: DisposableSubscriberAdapter<ListResponse<ContractManageBean>>) {
        val query = HashMap<String, String>()
        query["page"] = currentPage.toString()
        query["page_size"] = pageSize.toString()
        // An empty keyword is still sent; only null leaves the key out.
        if (keyWord != null) {
            query["keyword"] = keyWord
        }
        val filterSet = filters?.entries
        filterSet?.let {
            it.forEach { (key, value) ->
                query[key] = value
            }
        }
        // The method returns at once; the subscriber gets the list body or an error later through
        // this pipeline.
        service.fetchContract(query)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun fetchInvoiceList(currentPage: Int, pageSize: Int, keyWord: String?, filters: Map<String, String>?, subscriber: DisposableSubscriberAdapter<ListResponse<InvoiceManageBean>>) {
        val query = HashMap<String, String>()
        query["page"] = currentPage.toString()
        query["page_size"] = pageSize.toString()
        if (keyWord != null) {
            query["keyword"] = keyWord
        }
        val filterSet = filters?.entries
        filterSet?.let {
            it.forEach { (key, value) ->
                query[key] = value
            }
        }
        // This runs after the filters are merged, so a caller's "type" filter is copied to
        // "invoice_type" and both keys are sent. Example: filters {"type" to "1"} yields type=1
        // and invoice_type=1.
        if (query.containsKey("type")) {
            query["invoice_type"] = query["type"] as String
        }
        service.fetchInvoice(query)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun fetchIncomeList(currentPage: Int, pageSize: Int, keyWord: String?, filters: Map<String, String>?, subscriber: DisposableSubscriberAdapter<ListResponse<IncomeManageBean>>) {
        val query = HashMap<String, String>()
        query["page"] = currentPage.toString()
        query["page_size"] = pageSize.toString()
        if (keyWord != null) {
            query["keyword"] = keyWord
        }
        val filterSet = filters?.entries
        filterSet?.let {
            it.forEach { (key, value) ->
                query[key] = value
            }
        }
        // The income list adds no derived keys; the query goes out exactly as built above.
        service.fetchIncome(query)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun fetchPayList(currentPage: Int, pageSize: Int, keyWord: String?, filters: Map<String, String>?, subscriber: DisposableSubscriberAdapter<ListResponse<PayManageBean>>) {
        val query = HashMap<String, String>()
        query["page"] = currentPage.toString()
        query["page_size"] = pageSize.toString()
        if (keyWord != null) {
            query["keyword"] = keyWord
        }
        val filterSet = filters?.entries
        filterSet?.let {
            it.forEach { (key, value) ->
                query[key] = value
            }
        }
        service.fetchPay(query)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun fetchStampList(currentPage: Int, pageSize: Int, keyWord: String?, filters: Map<String, String>?, subscriber: DisposableSubscriberAdapter<ListResponse<StampManageBean>>) {
        val query = HashMap<String, String>()
        query["page"] = currentPage.toString()
        query["page_size"] = pageSize.toString()
        if (keyWord != null) {
            query["keyword"] = keyWord
        }
        val filterSet = filters?.entries
        filterSet?.let {
            it.forEach { (key, value) ->
                query[key] = value
            }
        }
        // This is the same copying as in the invoice list, but the "type" value is sent again as
        // "stamp_type_id"; the original "type" key also stays in the query.
        if (query.containsKey("type")) {
            query["stamp_type_id"] = query["type"] as String
        }
        service.fetchStamp(query)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    /**
     * Approves one finance record by sending operation status 2 for the chosen type. Which
     * arguments reach the server depends on the branch. id is used only for stamps. number and
     * numberId form the case number for stamps and contracts, and number alone becomes the invoice
     * number. Where files are sent, a null list becomes an empty one.
     */
    override fun passFinanceOperate(number: String?, numberId: String?, remark: String?, files: ArrayList<String>?, id: String, manageId: String, financeType: ProjectFinanceFragment.FinanceType, apply: DisposableSubscriberAdapter<Boolean>) {
        // Any type not listed falls to the empty else branch, which sends nothing and never
        // notifies apply.
        when (financeType) {
            ProjectFinanceFragment.FinanceType.STAMP -> {//印章
                //服务同意
                val stampRequest = RequestStamp()
                stampRequest.stampId = id
                stampRequest.caseNumberInfo = CaseNumberInfo(numberId, number)
                stampRequest.manageId = manageId
                stampRequest.remark = remark
                // The stamp request takes the status as the string "2", while the other request
                // types take the integer 2.
                stampRequest.operationStatus = "2"
                stampRequest.fileList = files ?: arrayListOf()

                // Stamp and contract approvals use createWithNullSerializer, unlike the other
                // branches. The response body is discarded and mapped to true, so the subscriber
                // sees true for any response that passes HttpBodyFun.
                ServiceFactory
                    .createWithNullSerializer(ToolsService::class.java).stampOperation(stampRequest)
                    .retryWhen(RetryFilterFun())
                    .map(HttpBodyFun())
                    .map { true }
                    .compose(SchedulersTransformer())
                    .subscribe(apply)
            }
            ProjectFinanceFragment.FinanceType.CONTRACT -> {//合同
                val contractRequest = RequestContract()
                contractRequest.manageId = manageId
                contractRequest.caseNumberInfo = CaseNumberInfo(numberId, number)
                contractRequest.operationStatus = 2
                contractRequest.remark = remark
                contractRequest.fileList = files ?: arrayListOf()
                ServiceFactory.createWithNullSerializer(ToolsService::class.java).contractOperation(contractRequest)
                    .retryWhen(RetryFilterFun())
                    .map(HttpBodyFun())
                    .map { true }
                    .compose(SchedulersTransformer())
                    .subscribe(apply)
            }
            ProjectFinanceFragment.FinanceType.INVOICE -> {//发票
                val request = RequestInvoice()
                request.invoiceNumber = number
                request.manageId = manageId
                request.operationStatus = 2
                request.invoiceRemark = remark
                request.fileList = files ?: arrayListOf()
                // Invoice and income use HttpCodeBooleanFun to produce the Boolean instead of
                // mapping a body to true.
                ServiceFactory.create(ToolsService::class.java).invoiceOperation(request)
                    .retryWhen(RetryFilterFun())
                    .map(HttpCodeBooleanFun())
                    .compose(SchedulersTransformer())
                    .subscribe(apply)
            }
            // files, number and numberId are not read here, so the income approval carries only
            // manageId, status and remark.
            ProjectFinanceFragment.FinanceType.INCOME -> {//收款
                val request = RequestReceivables()
                request.manageId = manageId
                request.operationStatus = 2
                request.incomeRemark = remark
                ServiceFactory.create(ToolsService::class.java).receivablesOperation(request)
                    .retryWhen(RetryFilterFun())
                    .map(HttpCodeBooleanFun())
                    .compose(SchedulersTransformer())
                    .subscribe(apply)
            }
            ProjectFinanceFragment.FinanceType.PAY -> {//付款
                val request = RequestPay()
                request.manageId = manageId
                request.operationStatus = 2
                request.fileList = files ?: arrayListOf()
                request.remark = remark
                ServiceFactory.create(ToolsService::class.java).payOperation(request)
                    .map(HttpBodyFun())
                    .map { true }
                    .compose(SchedulersTransformer())
                    .subscribe(apply)
            }
            else -> {
            }
        }
    }

    /**
     * Rejects a finance record by sending operation status 3 (the string "3" for stamps) with
     * empty file lists. A null financeType does nothing, and the subscriber is never called.
     * stampNumber serves as the case number for stamps and contracts and as the invoice number for
     * invoices. It is not read for income or pay.
     */
    override fun rejectFinanceOperate(
        remark: String,
        id: String?,
        manageId: String?,
        financeType: ProjectFinanceFragment.FinanceType?,
        disposableSubscriberAdapter: DisposableSubscriberAdapter<Boolean>,
        stampNumber: String
    ) {
        if (financeType != null) {
            when (financeType) {
                ProjectFinanceFragment.FinanceType.STAMP -> {//印章
                    val stampRequest = RequestStamp()
                    stampRequest.stampId = id
                    // Only number is passed by name, so the case number id takes CaseNumberInfo's
                    // default.
                    stampRequest.caseNumberInfo = CaseNumberInfo(number = stampNumber)
                    stampRequest.manageId = manageId
                    stampRequest.remark = remark
                    stampRequest.operationStatus = "3"
                    stampRequest.fileList = arrayListOf()
                    // Rejection builds ToolsService with create, whereas stamp and contract
                    // approval use createWithNullSerializer.
                    ServiceFactory.create(ToolsService::class.java).stampOperation(stampRequest)
                        .retryWhen(RetryFilterFun())
                        .map(HttpBodyFun())
                        .map { true }
                        .compose(SchedulersTransformer())
                        .subscribe(disposableSubscriberAdapter)
                }
                ProjectFinanceFragment.FinanceType.CONTRACT -> {//合同
                    val contractRequest = RequestContract()
                    contractRequest.manageId = manageId
                    contractRequest.caseNumberInfo = CaseNumberInfo(number = stampNumber)
                    contractRequest.operationStatus = 3
                    contractRequest.remark = remark
                    contractRequest.fileList = arrayListOf()
                    ServiceFactory.create(ToolsService::class.java).contractOperation(contractRequest)
                        .retryWhen(RetryFilterFun())
                        .map(HttpBodyFun())
                        .map { true }
                        .compose(SchedulersTransformer())
                        .subscribe(disposableSubscriberAdapter)
                }
                ProjectFinanceFragment.FinanceType.INVOICE -> {//发票
                    val request = RequestInvoice()
                    request.invoiceNumber = stampNumber
                    request.manageId = manageId
                    request.operationStatus = 3
                    request.invoiceRemark = remark
                    request.fileList = arrayListOf()
                    ServiceFactory.create(ToolsService::class.java).invoiceOperation(request)
                        .retryWhen(RetryFilterFun())
                        .map(HttpCodeBooleanFun())
                        .compose(SchedulersTransformer())
                        .subscribe(disposableSubscriberAdapter)
                }
                ProjectFinanceFragment.FinanceType.INCOME -> {//收款
                    val request = RequestReceivables()
                    request.manageId = manageId
                    request.operationStatus = 3
                    request.incomeRemark = remark
                    ServiceFactory.create(ToolsService::class.java).receivablesOperation(request)
                        .retryWhen(RetryFilterFun())
                        .map(HttpCodeBooleanFun())
                        .compose(SchedulersTransformer())
                        .subscribe(disposableSubscriberAdapter)
                }
                ProjectFinanceFragment.FinanceType.PAY -> {//付款
                    val request = RequestPay()
                    request.manageId = manageId
                    request.operationStatus = 3
                    request.remark = remark
                    request.fileList = arrayListOf()
                    ServiceFactory.create(ToolsService::class.java).payOperation(request)
                        .map(HttpBodyFun())
                        .map { true }
                        .compose(SchedulersTransformer())
                        .subscribe(disposableSubscriberAdapter)
                }
                else -> {
                }
            }
        }
    }

    /**
     * Sends an invoice operation whose only fields are manageId and the caller's operate value as
     * operationStatus; number, numberId, remark, files and id are not read. For any type other
     * than INVOICE, no request is made and apply gets no callback.
     */
    override fun operateFinance(number: String?, numberId: String?, remark: String?, files: ArrayList<String>?, id: String, manageId: String, financeType: ProjectFinanceFragment.FinanceType, operate: Int, apply: DisposableSubscriberAdapter<Boolean>) {
        when (financeType) {
            ProjectFinanceFragment.FinanceType.INVOICE -> {//发票
                val request = RequestInvoice()
                request.manageId = manageId
                request.operationStatus = operate
                ServiceFactory.create(ToolsService::class.java).invoiceOperation(request)
                    .retryWhen(RetryFilterFun())
                    .map(HttpCodeBooleanFun())
                    .compose(SchedulersTransformer())
                    .subscribe(apply)
            }
            else -> {
            }
        }
    }

    /**
     * Loads the income detail for one id from CoopProjectService. After HttpBodyFun, the result
     * also passes through ApiRequestWrapFun before it reaches the subscriber.
     */
    override fun loadFinanceIncomeDetail(id: String, disposableSubscriberAdapter: DisposableSubscriberAdapter<FinanceIncomeDetail>) {
        ServiceFactory.create(CoopProjectService::class.java).loadFinanceIncomeDetail(id)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .map(ApiRequestWrapFun())
            .compose(SchedulersTransformer())
            .subscribe(disposableSubscriberAdapter)
    }

    /**
     * Fetches the stamp-type options with a fixed argument to getFinanceOptionList and hands the
     * extracted body to the adapter as a list of SingleItemBean.
     */
    override fun loadStampType(adapter: DisposableSubscriberAdapter<List<SingleItemBean>>){
        ServiceFactory.create(ToolsService::class.java).getFinanceOptionList("4")
            .retryWhen(RetryFilterFun())
            .map (HttpBodyFun())
            .compose(SchedulersTransformer())
            .subscribe(adapter)
    }
}
