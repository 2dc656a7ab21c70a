/*
 * Declares the Retrofit endpoints the finance tools call, each returning an RxJava Flowable of a
 * Retrofit Response so callers can check the status as well as the body. Most requests come in
 * families per record kind (stamp, contract, income or receipt, invoice, expend or pay): a list
 * filtered by project, a detail lookup, and create and edit calls that POST or PUT the same path.
 * Writes whose reply carries nothing needed are typed with NobodyConverterFactory.NoBodyEntity.
 * Further calls fetch numbering ids, auto-number lists, linked income and invoice records and the
 * overview totals, and send deletion, approval and urge requests.
 */
package com.sysator.cicada.tools.finance

import com.sysator.cicada.bean.FinanceIdBean
import com.sysator.cicada.bean.ListResponse
import com.sysator.cicada.bean.ProjectBean
import com.sysator.cicada.http.NobodyConverterFactory
import com.sysator.cicada.tools.approval.create.CaseNumberInfo
import com.sysator.cicada.tools.finance.invoice.AssociatedReceiptsBean
import com.sysator.cicada.tools.finance.list.ContractDetailBean
import com.sysator.cicada.tools.finance.list.ContractInfo
import com.sysator.cicada.tools.finance.list.InvoiceDetailBean
import com.sysator.cicada.tools.finance.list.InvoiceInfo
import com.sysator.cicada.tools.finance.list.PayDetailBean
import com.sysator.cicada.tools.finance.list.PayInfo
import com.sysator.cicada.tools.finance.list.ReceiptDetailBean
import com.sysator.cicada.tools.finance.list.ReceiptInfo
import com.sysator.cicada.tools.finance.list.StampDetailBean
import com.sysator.cicada.tools.finance.list.StampInfo
import com.sysator.cicada.tools.finance.receipt.AssociatedInvoiceBean

import io.reactivex.Flowable

import java.util.ArrayList
import java.util.HashMap

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Each list call defaults is_project_finance to 1 and page_size to 10000, so one request returns
 * up to 10000 of a project's records unless the caller passes other values. The five detail calls
 * share apiweb/approve/finnacial_detail and differ only in the default type sent with each bean: 4
 * StampDetailBean, 5 ContractDetailBean, 6 InvoiceDetailBean, 7 ReceiptDetailBean, 8
 * PayDetailBean. Create and edit calls take an untyped HashMap body, so field names and value
 * types are not checked at compile time. A null invoice_id or income_id is left out of the query
 * string, while deletion has no defaults and needs all three arguments.
 */
interface FinanceService {
    /**
     * 获取项目列表
     */
    @GET("/case/prolist_page")
    fun loadProjects(@QueryMap body: HashMap<String, Any>):
            Flowable<Response<ListResponse<ProjectBean>>>

    /**
     * 获取编号
     */
    @GET("adapters/finance/get_random_id")
    fun getFinanceId(): Flowable<Response<NobodyConverterFactory.NoBodyEntity>>


    /**
     * 获取编号
     */
    @GET("adapters/finance/get_random_id")
    fun getNewFinanceId(): Flowable<Response<FinanceIdBean>>


    /**
     * 获取自动编号列表
     */
    @GET("/auto_number/list/")
    fun requestAutoNumberList(
            @Query("category_id") categoryId: String,
            @Query("law_firm_id") lawFirmId: String
    ): Flowable<Response<ArrayList<CaseNumberInfo>>>

    /**
     * 获取印章列表
     */
    @GET("adapters/finance/stamp")
    fun getStampListForProject(
            @Query("project_id") projectId: String,
            @Query("is_project_finance") isProjectFinance: Int = 1,
            @Query("page_size") pageSize: Int = 10000
    ): Flowable<Response<ListResponse<StampInfo>>>

    /**
     * 获取印章详情
     */
    @GET("apiweb/approve/finnacial_detail")
    fun getStampDetailById(
        @Query("finnancial_id") stampId: String,
        @Query("type") type: Int = 4
    ): Flowable<Response<StampDetailBean>>

    /**
     * 获取合同列表
     */
    @GET("adapters/finance/contract")
    fun getContractListForProject(
            @Query("project_id") projectId: String,
            @Query("is_project_finance") isProjectFinance: Int = 1,
            @Query("page_size") pageSize: Int = 10000
    ): Flowable<Response<ListResponse<ContractInfo>>>

    /**
     * 获取合同详情
     */
    @GET("apiweb/approve/finnacial_detail")
    fun getContractDetailById(
        @Query("finnancial_id") contractId: String,
        @Query("type") type: Int = 5
    ): Flowable<Response<ContractDetailBean>>


    /**
     * 编辑合同
     */
    @PUT("apiweb/approve/contract")
    fun editContract(@Body body: HashMap<String, Any?>)
            : Flowable<Response<NobodyConverterFactory.NoBodyEntity>>

    /**
     * 创建合同
     */
    @POST("apiweb/approve/contract")
    fun createContract(@Body body: HashMap<String, Any?>)
            : Flowable<Response<NobodyConverterFactory.NoBodyEntity>>

    /**
     * 编辑用印申请
     */
    @PUT("apiweb/approve/stamp")
    fun editStamp(@Body body: HashMap<String, Any?>)
            : Flowable<Response<NobodyConverterFactory.NoBodyEntity>>

    /**
     * 创建用印申请
     */
    @POST("apiweb/approve/stamp")
    fun createStamp(@Body body: HashMap<String, Any?>)
            : Flowable<Response<NobodyConverterFactory.NoBodyEntity>>

    /**
     * 获取收入申请列表
     */
    @GET("adapters/finance/income")
    fun getReceiptListForProject(
            @Query("project_id") projectId: String,
            @Query("is_project_finance") isProjectFinance: Int = 1,
            @Query("page_size") pageSize: Int = 10000
    ): Flowable<Response<ListResponse<ReceiptInfo>>>

    /**
     * 获取收入申请详情
     */
    @GET("apiweb/approve/finnacial_detail")
    fun getReceiptDetailById(
        @Query("finnancial_id") receiptId: String,
        @Query("type") type: Int = 7
    ): Flowable<Response<ReceiptDetailBean>>

    /**
     * 编辑收入申请
     */
    @PUT("apiweb/approve/income")
    fun editIncome(@Body body: HashMap<String, Any?>)
            : Flowable<Response<NobodyConverterFactory.NoBodyEntity>>

    /**
     * 创建收入申请
     */
    @POST("apiweb/approve/income")
    fun createIncome(@Body body: HashMap<String, Any?>)
            : Flowable<Response<NobodyConverterFactory.NoBodyEntity>>


    /**
     * 获取发票列表
     */
    @GET("adapters/finance/invoice")
    fun getInvoiceListForProject(
            @Query("project_id") projectId: String,
            @Query("is_project_finance") isProjectFinance: Int = 1,
            @Query("page_size") pageSize: Int = 10000
    ): Flowable<Response<ListResponse<InvoiceInfo>>>

    /**
     * 获取发票详情
     */
    @GET("apiweb/approve/finnacial_detail")
    fun getInvoiceDetailById(
        @Query("finnancial_id") invoiceId: String,
        @Query("type") type: Int = 6
    ): Flowable<Response<InvoiceDetailBean>>

    /**
     * 编辑发票申请
     */
    @PUT("apiweb/approve/invoice")
    fun editInvoice(@Body body: HashMap<String, Any?>)
            : Flowable<Response<NobodyConverterFactory.NoBodyEntity>>

    /**
     * 创建发票申请
     */
    @POST("apiweb/approve/invoice")
    fun createInvoice(@Body body: HashMap<String, Any?>)
            : Flowable<Response<NobodyConverterFactory.NoBodyEntity>>


    /**
     * 获取付款列表
     */
    @GET("adapters/finance/expend")
    fun getPayListForProject(
        @Query("project_id") projectId: String,
        @Query("is_project_finance") isProjectFinance: Int = 1,
        @Query("page_size") pageSize: Int = 10000
    ): Flowable<Response<ListResponse<PayInfo>>>

    /**
     * 获取付款详情
     */
    @GET("apiweb/approve/finnacial_detail")
    fun getPayDetailById(
        @Query("finnancial_id") payId: String,
        @Query("type") type: Int = 8
    ): Flowable<Response<PayDetailBean>>

    /**
     * 编辑付款申请
     */
    @PUT("apiweb/approve/expend")
    fun editPay(@Body body: HashMap<String, Any?>)
            : Flowable<Response<NobodyConverterFactory.NoBodyEntity>>

    /**
     * 创建付款申请
     */
    @POST("apiweb/approve/expend")
    fun createPay(@Body body: HashMap<String, Any?>)
            : Flowable<Response<NobodyConverterFactory.NoBodyEntity>>

    /**
     * 请求关联的收入信息
     */
    @GET("/adapters/finance/get_income_record")
    fun requestIncomeRecord(
        @Query("project_id") projectId: String,
        @Query("invoice_id") invoiceId: String? = null
    ): Flowable<Response<ArrayList<AssociatedReceiptsBean>>>


    /**
     * 请求关联的发票信息
     */
    @GET("/adapters/finance/get_invoice_record")
    fun requestInvoiceRecord(
            @Query("project_id") projectId: String,
            @Query("income_id") incomeId: String? = null
    ): Flowable<Response<ArrayList<AssociatedInvoiceBean>>>


    /**
     * 删除资金申请
     */
    @DELETE("/apiweb/approve/delete_finance")
    fun requestDeleteFinnancial(
        @Query("finance_id") financeId: String,
        @Query("approve_id") approveId: String,
        @Query("approve_type") approveType: Int
    ): Flowable<Response<NobodyConverterFactory.NoBodyEntity>>

    /**
     * Posts to the same new_approve path as createFinanceWithApproval below. Both send a map body
     * and read a no-body reply, and the only difference in the declarations is the leading slash.
     * In Retrofit a path starting with a slash resolves from the host root and drops any path
     * segments of the base URL, while a path without one is appended to the base URL. The two
     * calls therefore reach the same URL only when the base URL has no path of its own. The same
     * rule separates the other slashed paths here, such as the project list, auto numbers, linked
     * records, deletion and urging, from the unslashed ones.
     */
    @POST("/apiweb/approve/new_approve")
    fun createWithApproveIncome(@Body body: HashMap<String, Any?>
    ): Flowable<Response<NobodyConverterFactory.NoBodyEntity>>

    /**
     * 统一处理审批
     */
    @POST("apiweb/approve/new_approve")
    fun createFinanceWithApproval(@Body body: HashMap<String, Any?>): Flowable<Response<NobodyConverterFactory.NoBodyEntity>>


    /**
     * 财务总览
     */
    @GET("apiweb/approve/fin_total")
    fun getFinanceOverView(@Query("project_id") project: String): Flowable<Response<FinanceOverviewBean>>

    /**
     * 催办
     */
    @POST("/apiweb/approve/urge")
    fun requestUrge(@Body body: HashMap<String, Any?>
    ): Flowable<Response<NobodyConverterFactory.NoBodyEntity>>
}
