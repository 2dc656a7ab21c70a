/*
 * Sends the requests behind an approval detail screen and hands each result to a caller-supplied
 * DisposableSubscriberAdapter. It loads approval details, changes approval state, urges and
 * recalls approvals, and passes or rejects finance items of the stamp, contract, invoice, income
 * and pay kinds. Every method builds its request map or request object, creates a service, chains
 * a request through the http map functions and SchedulersTransformer, and subscribes the adapter.
 * No state is kept between calls, so the methods can be called in any order. Each answer reaches
 * the caller only through the adapter it passed in.
 */
package com.sysator.cicada.cooperate.activity.approval2.detail

import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.cooperate.activity.projectdetail.finance.ProjectFinanceFragment
import com.sysator.cicada.cooperate.entity.ApprovalDetailV2
import com.sysator.cicada.cooperate.entity.EmptyApiResponse
import com.sysator.cicada.cooperate.entity.ExecuteRecord
import com.sysator.cicada.cooperate.net.NetRequestFactory
import com.sysator.cicada.http.ApiRequestWrapFun
import com.sysator.cicada.http.ApiResponse
import com.sysator.cicada.http.EmptyApiResponseWrapFun
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.HttpCodeBooleanFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.lawcase.create.conflict.ConflictBean
import com.sysator.cicada.service.ToolsService
import com.sysator.cicada.tools.approval.create.CaseNumberInfo
import com.sysator.cicada.tools.approval.finance.FinanceContentBean
import com.sysator.cicada.tools.approval.finance.RequestContract
import com.sysator.cicada.tools.approval.finance.RequestInvoice
import com.sysator.cicada.tools.approval.finance.RequestPay
import com.sysator.cicada.tools.approval.finance.RequestReceivables
import com.sysator.cicada.tools.approval.finance.RequestStamp
import com.sysator.cicada.tools.finance.FinanceService
import io.reactivex.Flowable
import io.reactivex.functions.BiFunction
import retrofit2.Response

/**
 * Stateless implementation of the contract's Module; each call creates its own service instance.
 */
class ApprovalDetailV2Module : ApprovalDetailV2Contract.Module {
    /**
     * The id is sent as the single "id" entry of the request map, and the body goes through
     * HttpBodyFun and then ApiRequestWrapFun before it reaches the subscriber as an
     * ApprovalDetailV2.
     */
    override fun loadApprovalDetail(id: String, apply: DisposableSubscriberAdapter<ApprovalDetailV2>) {
        val service = NetRequestFactory.createCooperateProjectService()
        val map = HashMap<String, Any>()
        map["id"] = id

        service.loadApprovalEventDetail(map)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map(ApiRequestWrapFun())
                .compose(SchedulersTransformer())
                .subscribe(apply)
    }

    /**
     * State, remark and id are sent as "status", "remark" and "id". Elsewhere in this class a
     * status of 2 is sent when an approval is passed.
     */
    override fun changeApprovalState(approvalId: String, state: Int, remark: String,
                                     subscriberAdapter: DisposableSubscriberAdapter<EmptyApiResponse>) {
        val service = NetRequestFactory.createCooperateProjectService()
        val map = HashMap<String, Any>()
        map["id"] = approvalId
        map["status"] = state
        map["remark"] = remark
        service.changeApprovalState(map)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map(EmptyApiResponseWrapFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriberAdapter)
    }

    /**
     * The map allows a null value, so a null projectId is still sent under "project_id" rather
     * than being dropped before the call.
     */
    override fun checkConflictByProjectId(projectId: String?, apply: DisposableSubscriberAdapter<ConflictBean>) {
        val service = NetRequestFactory.createCooperateProjectService()
        val map = HashMap<String, Any?>()
        map["project_id"] = projectId
        service.checkConflictByProjectId(map)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map(ApiRequestWrapFun())
                .compose(SchedulersTransformer())
                .subscribe(apply)
    }

    /**
     * approvalType is turned into the execution count sent to the server before the request is
     * made.
     */
    override fun loadFinanceExecuteRecord(id: String,
                                          approvalType: Int,
                                          disposableSubscriberAdapter: DisposableSubscriberAdapter<ArrayList<ExecuteRecord>>) {
        // Types 21 to 25 map to 1 to 5 in order: 23 gives 3. Any other type, such as 30, falls
        // back to 1.
        val executeTimes = when(approvalType){
            21 -> 1
            22 -> 2
            23 -> 3
            24 -> 4
            25 -> 5
            else -> 1
        }
        val service = NetRequestFactory.createCooperateProjectService()
        service.loadFinanceExecuteRecord(id, executeTimes)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map(ApiRequestWrapFun())
                .compose(SchedulersTransformer())
                .subscribe(disposableSubscriberAdapter)
    }

    /**
     * Uses the approval V2 service instead of the cooperate project service. The only payload is
     * the approval id under "id".
     */
    override fun urgeApproval(approvalId: String, subscriber: DisposableSubscriberAdapter<EmptyApiResponse>) {
        val map = HashMap<String, Any>()
        map["id"] = approvalId
        NetRequestFactory.createApprovalV2Service()
                .sendUrgeApprovalEvent(map)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map(EmptyApiResponseWrapFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    /**
     * Same request shape as urgeApproval, sent to the recall endpoint of the approval V2 service.
     */
    override fun recallApproval(approvalId: String, subscriber: DisposableSubscriberAdapter<EmptyApiResponse>) {
        val map = HashMap<String, Any>()
        map["id"] = approvalId
        NetRequestFactory.createApprovalV2Service()
                .sendRecallApprovalEvent(map)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map(EmptyApiResponseWrapFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    /**
     * Looks up a finance item through the tools service. The finance type chooses the numeric sub
     * type sent with the two ids.
     */
    override fun loadFinanceManageDetail(financeId: String?,
                                         financeManageId: String?,
                                         financeType: ProjectFinanceFragment.FinanceType?,
                                         subscriber: DisposableSubscriberAdapter<FinanceContentBean>) {
        val service = NetRequestFactory.createToolsService()
        // 5 is the default and is kept when financeType is null.
        var financeSubType = 5
        if(null != financeType){
            // STAMP gives 4, INVOICE 6, INCOME 7 and PAY 8. Any other type, CONTRACT for example,
            // gives 5, the same as null.
            financeSubType = when(financeType){
                ProjectFinanceFragment.FinanceType.STAMP -> 4
                ProjectFinanceFragment.FinanceType.INVOICE -> 6
                ProjectFinanceFragment.FinanceType.INCOME -> 7
                ProjectFinanceFragment.FinanceType.PAY -> 8
                else -> 5
            }
        }
        // This chain has only HttpBodyFun between the request and the subscriber, with no wrap
        // function, so its output must already be a FinanceContentBean.
        service.getFinanceDetail(financeManageId, financeSubType, financeId)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    /**
     * Sends a rejection, operation status 3, for one finance item and reports success as a
     * Boolean. Each field is read from financeContentBean with safe calls, so a null bean sends
     * null ids and numbers.
     */
    override fun rejectFinanceOperate(remark: String,
                                      financeContentBean: FinanceContentBean?,
                                      financeType: ProjectFinanceFragment.FinanceType?,
                                      disposableSubscriberAdapter: DisposableSubscriberAdapter<Boolean>) {
        // For a null financeType, or one without a branch here, no request is built and the
        // subscriber never gets a callback.
        when(financeType){
            ProjectFinanceFragment.FinanceType.STAMP -> {
                val request = RequestStamp()
                request.stampId = financeContentBean?.id
                request.caseNumberInfo = CaseNumberInfo(number = financeContentBean?.stampNumber)
                request.manageId = financeContentBean?.manageId
                request.remark = remark
                // The stamp request takes its status as a String, so the code "3" is passed as
                // text here.
                request.operationStatus = "3"
                request.fileList = ArrayList()
                ServiceFactory.create(ToolsService::class.java)
                        .stampOperation(request)
                        .retryWhen(RetryFilterFun())
                        .map(HttpBodyFun())
                        .map { true }
                        .compose(SchedulersTransformer())
                        .subscribe(disposableSubscriberAdapter)
            }
            ProjectFinanceFragment.FinanceType.CONTRACT -> {
                val request = RequestContract()
                request.manageId = financeContentBean?.manageId
                request.caseNumberInfo = CaseNumberInfo(number = financeContentBean?.contractNumber)
                // The contract request takes an Int, so "3".toInt() gives 3.
                request.operationStatus = "3".toInt()
                request.remark = remark
                request.fileList = ArrayList()
                ServiceFactory.create(ToolsService::class.java)
                        .contractOperation(request)
                        .retryWhen(RetryFilterFun())
                        .map(HttpBodyFun())
                        .map { true }
                        .compose(SchedulersTransformer())
                        .subscribe(disposableSubscriberAdapter)
            }
            // The invoice and income branches map the response through HttpCodeBooleanFun. The
            // stamp, contract and pay branches use HttpBodyFun and then map any emitted item to
            // true.
            ProjectFinanceFragment.FinanceType.INVOICE -> {
                val request = RequestInvoice()
                request.invoiceNumber = financeContentBean?.invoiceNumber
                request.manageId = financeContentBean?.manageId
                request.operationStatus = 3
                request.invoiceRemark = remark
                request.fileList = ArrayList()
                ServiceFactory.create(ToolsService::class.java)
                        .invoiceOperation(request)
                        .retryWhen(RetryFilterFun())
                        .map(HttpCodeBooleanFun())
                        .compose(SchedulersTransformer())
                        .subscribe(disposableSubscriberAdapter)
            }
            // No file list is set on the receivables request in this branch.
            ProjectFinanceFragment.FinanceType.INCOME -> {
                val request = RequestReceivables()
                request.manageId = financeContentBean?.manageId
                request.operationStatus = 3
                request.incomeRemark = remark
                ServiceFactory.create(ToolsService::class.java)
                        .receivablesOperation(request)
                        .retryWhen(RetryFilterFun())
                        .map(HttpCodeBooleanFun())
                        .compose(SchedulersTransformer())
                        .subscribe(disposableSubscriberAdapter)
            }
            // Unlike the other branches, this chain is built without retryWhen.
            ProjectFinanceFragment.FinanceType.PAY -> {
                val request = RequestPay()
                request.manageId = financeContentBean?.manageId
                request.operationStatus = 3
                request.remark = remark
                request.fileList = ArrayList()
                ServiceFactory.create(ToolsService::class.java)
                        .payOperation(request)
                        .map(HttpBodyFun())
                        .map { true }
                        .compose(SchedulersTransformer())
                        .subscribe(disposableSubscriberAdapter)
            }
            else -> {

            }
        }
    }

    /**
     * Sends a pass, operation status 2, for one finance item. The user's number, numberId, remark
     * and files are added to the ids from financeContentBean.
     */
    override fun passFinanceOperate(number: String?,
                                    numberId: String?,
                                    remark: String?,
                                    files: ArrayList<String>?,
                                    financeContentBean: FinanceContentBean,
                                    financeType: ProjectFinanceFragment.FinanceType?,
                                    apply: DisposableSubscriberAdapter<Boolean>) {
        // Each branch assigns t without subscribing. The scheduler step and the subscription are
        // then added once, after the when.
        var t:Flowable<Boolean>
        when(financeType){
            ProjectFinanceFragment.FinanceType.STAMP -> {
                val request = RequestStamp()
                request.stampId = financeContentBean.id
                request.caseNumberInfo = CaseNumberInfo(numberId, number)
                request.manageId = financeContentBean.manageId
                request.remark = remark
                // As in the reject path, the stamp status is text, "2" here.
                request.operationStatus = "2"
                request.fileList = files ?: ArrayList()

                // The stamp and contract branches build their service with
                // createWithNullSerializer. The invoice, income and pay branches use create.
                t = ServiceFactory.createWithNullSerializer(ToolsService::class.java)
                        .stampOperation(request)
                        .retryWhen(RetryFilterFun())
                        .map(HttpBodyFun())
                        .map { true }

            }
            ProjectFinanceFragment.FinanceType.CONTRACT -> {
                val request = RequestContract()
                request.manageId = financeContentBean.manageId
                request.caseNumberInfo = CaseNumberInfo(numberId, number)
                request.operationStatus = 2
                request.remark = remark
                request.fileList = files ?: ArrayList()

                t = ServiceFactory.createWithNullSerializer(ToolsService::class.java)
                        .contractOperation(request)
                        .retryWhen(RetryFilterFun())
                        .map(HttpBodyFun())
                        .map { true }
            }
            // For invoices only the number itself is sent. numberId is not used.
            ProjectFinanceFragment.FinanceType.INVOICE -> {
                val request = RequestInvoice()
                request.invoiceNumber = number
                request.manageId = financeContentBean.manageId
                request.operationStatus = 2
                request.invoiceRemark = remark
                request.fileList = files ?: ArrayList()

                // When files is null, each branch that sets fileList sends an empty list instead.
                t = ServiceFactory.create(ToolsService::class.java)
                        .invoiceOperation(request)
                        .retryWhen(RetryFilterFun())
                        .map(HttpCodeBooleanFun())
            }
            ProjectFinanceFragment.FinanceType.INCOME -> {
                val request = RequestReceivables()
                request.manageId = financeContentBean.manageId
                request.operationStatus = 2
                request.incomeRemark = remark

                t = ServiceFactory.create(ToolsService::class.java)
                        .receivablesOperation(request)
                        .retryWhen(RetryFilterFun())
                        .map(HttpCodeBooleanFun())

            }
            ProjectFinanceFragment.FinanceType.PAY -> {
                val request = RequestPay()
                request.manageId = financeContentBean.manageId
                request.operationStatus = 2
                request.fileList = files ?: ArrayList()
                request.remark = remark

                t = ServiceFactory.create(ToolsService::class.java)
                        .payOperation(request)
                        .map(HttpBodyFun())
                        .map { true }
            }
            else -> {
                // The early return keeps t definitely assigned at the subscribe below. A null or
                // unlisted type leaves the subscriber without a callback.
                return
            }
        }
        // The one SchedulersTransformer and subscription shared by every branch that assigned t.
        t.compose(SchedulersTransformer())
                .subscribe(apply)
    }

    /**
     * Emits a Triple of project type, project number and a flag that says whether auto-number
     * rules exist for that type.
     */
    override fun loadProjectTypeInfo(projectId: String?, apply: DisposableSubscriberAdapter<Triple<String, String, Boolean>>) {
        // A null projectId returns at once, with no request and no callback.
        if(null == projectId)return
        val service = NetRequestFactory.createCooperateProjectService()
        val map = HashMap<String, Any>()
        // The endpoint takes a list of project ids, so the single id is wrapped in a one-element
        // list.
        map["projectIds"] = arrayListOf(projectId)
        service.loadProjectTypeInfo(map)
                .map(HttpBodyFun())
                .map(ApiRequestWrapFun())
                .flatMap {
                    // Only the first entry of the returned list is used. An empty list makes it[0]
                    // throw inside flatMap, and the error goes to the subscriber.
                    val info = it[0]
                    var shouldNumber:Boolean? = null
                    // A nested request for the type's auto-number list, keyed by the project type
                    // (or "" when it is null) and the session's law firm id. A non-empty list sets
                    // shouldNumber to true, and its error callback does nothing.
                    ServiceFactory.create(FinanceService::class.java)
                            .requestAutoNumberList(info.projectType ?: "", SessionProvider.get().lawFirmId)
                            .map(HttpBodyFun())
                            .subscribe({
                                shouldNumber = !it.isNullOrEmpty()
                            }, {})
                    // projectType and projectSn fall back to "". shouldNumber falls back to false
                    // while it is still null.
                    return@flatMap Flowable.just(Triple(info.projectType ?: "", info.projectSn.orEmpty(), shouldNumber ?: false))
                }
                .retryWhen(RetryFilterFun())
                .compose(SchedulersTransformer())
                .subscribe(apply)
    }

    /**
     * Passes the approval, status 2, and can also update the project number first, as the combined
     * flowable below decides.
     */
    override fun updateProjectSnAndPassApproval(number: String?,
                                                numberId: String?,
                                                remark: String?,
                                                projectId: String?,
                                                approvalId:String,
                                                apply: DisposableSubscriberAdapter<EmptyApiResponse>) {
        val serviceOne = NetRequestFactory.createCooperateProjectService()
        val mapOne = HashMap<String, Any?>()
        mapOne["projectId"] = projectId
        mapOne["projectSn"] = number
        mapOne["projectSnId"] = numberId
        // Both flowables are only built here. Nothing is sent until the chosen one is subscribed
        // further down.
        val flowableOne = serviceOne.changeProjectNumber(mapOne)

        val serviceTwo = NetRequestFactory.createCooperateProjectService()
        val mapTwo = HashMap<String, Any?>()
        mapTwo["id"] = approvalId
        // Status 2 is the same pass code that passFinanceOperate sends.
        mapTwo["status"] = 2
        mapTwo["remark"] = remark
        val flowableTwo = serviceTwo.changeApprovalState(mapTwo)

        // With no number and no numberId, only the approval state change is sent. Otherwise zip
        // waits for both requests and fails if either fails. The project-number response is
        // checked inside the zip, and the approval response (t1) is passed on.
        val flowable: Flowable<Response<ApiResponse<Any>>> = when {
            number.isNullOrEmpty() && numberId.isNullOrEmpty() -> flowableTwo
            else -> Flowable.zip(flowableTwo,
                    flowableOne.map(HttpBodyFun()).map(EmptyApiResponseWrapFun()),
                    BiFunction<Response<ApiResponse<Any>>, EmptyApiResponse, Response<ApiResponse<Any>>>{t1, _ -> return@BiFunction t1})
        }

        // Retry and body mapping wrap whichever flowable was chosen, so in the zip case a retry
        // resubscribes both requests.
        flowable
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map(EmptyApiResponseWrapFun())
                .compose(SchedulersTransformer())
                .subscribe(apply)
    }

    /**
     * Reports true when the category has a non-empty auto-number list, and false when the list is
     * empty or null.
     */
    override fun checkShouldShowNumberRule(categoryId: String?, apply: DisposableSubscriberAdapter<Boolean>) {
        ServiceFactory.create(FinanceService::class.java)
                .apply {
                    // This return is inside the inline apply lambda, so it leaves
                    // checkShouldShowNumberRule itself. The service has already been created, but
                    // a null categoryId sends no request and gives no callback.
                    if(null == categoryId)
                        return
                    // Inside the apply block, apply in subscribe(apply) still refers to the
                    // method's subscriber parameter, because a function name is not a value.
                    requestAutoNumberList(categoryId, SessionProvider.get().lawFirmId)
                            .retryWhen(RetryFilterFun())
                            .map(HttpBodyFun())
                            .map { !it.isNullOrEmpty() }
                            .compose(SchedulersTransformer())
                            .subscribe(apply)
                }
    }
}
