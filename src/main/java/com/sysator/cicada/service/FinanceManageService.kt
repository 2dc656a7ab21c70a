/*
 * Retrofit GET endpoints list finance records: contracts, income, invoices, expenditures and stamp
 * use. Each call takes a free-form string map of query parameters and returns a ListResponse of
 * the matching bean. Which filters apply depends entirely on the keys the caller puts in the map.
 */
package com.sysator.cicada.service

import com.sysator.cicada.bean.ListResponse
import com.sysator.cicada.tools.financemanage.bean.ContractManageBean
import com.sysator.cicada.tools.financemanage.bean.IncomeManageBean
import com.sysator.cicada.tools.financemanage.bean.InvoiceManageBean
import com.sysator.cicada.tools.financemanage.bean.PayManageBean
import com.sysator.cicada.tools.financemanage.bean.StampManageBean
import io.reactivex.Flowable
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.QueryMap

/**
 * These paths lack a leading slash, so Retrofit resolves them relative to the base URL's path.
 * Most other services use root-relative paths starting with a slash. Each map entry becomes one
 * query parameter.
 */
interface FinanceManageService {

    /**
     * 查询合同列表
     */
    @GET("adapters/finance/contract")
    fun fetchContract(@QueryMap params: Map<String, String>): Flowable<Response<ListResponse<ContractManageBean>>>

    /**
     * 查询收款列表
     */
    @GET("adapters/finance/income")
    fun fetchIncome(@QueryMap params: Map<String, String>): Flowable<Response<ListResponse<IncomeManageBean>>>

    /**
     * 查询开票列表
     */
    @GET("adapters/finance/invoice")
    fun fetchInvoice(@QueryMap params: Map<String, String>): Flowable<Response<ListResponse<InvoiceManageBean>>>

    /**
     * 查询支出列表
     */
    @GET("adapters/finance/expend")
    fun fetchPay(@QueryMap params: Map<String, String>): Flowable<Response<ListResponse<PayManageBean>>>

    /**
     * 查询用印列表
     */
    @GET("adapters/finance/stamp")
    fun fetchStamp(@QueryMap params: Map<String, String>): Flowable<Response<ListResponse<StampManageBean>>>
}
