/*
 * Declares the Retrofit endpoints behind the calculators. Every method returns a Flowable of
 * Response, so callers see the HTTP status as well as the parsed body. GET calculations send their
 * inputs as query parameters or a query map, and POST calculations send a map as the request body.
 * Several methods return NoBodyEntity instead of a typed result. Following Retrofit's rules, paths
 * with a leading slash resolve from the host root, while paths without one resolve relative to the
 * base URL's path.
 */
package com.sysator.cicada.tools.calculator

import com.sysator.cicada.http.NobodyConverterFactory.NoBodyEntity
import com.sysator.cicada.tools.calculator.agencyfee.AgencyFeeResult
import com.sysator.cicada.tools.calculator.penalsum.NewestLPR
import com.sysator.cicada.tools.calculator.penalsum.PenalSumResult

import io.reactivex.Flowable

import java.util.HashMap

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface CalculatorService {

    /**
     * 计算代理费
     */
    @GET("calculators/lawyer_fees")
    fun calculateAgencyFee(@QueryMap queryMap: HashMap<String, Any?>): Flowable<Response<AgencyFeeResult>>

    /**
     * 计算个人所得税
     */
    @POST("/calculators/tax")
    fun calculateIncomeTax(@Body body: HashMap<String, Any?>): Flowable<Response<NoBodyEntity>>

    /**
     * 计算违约金
     */
    @GET("calculators/liquidated_damages")
    fun calculatePenalSum(@QueryMap queryMap: HashMap<String, Any?>): Flowable<Response<PenalSumResult>>

    /**
     * 计算银行贷款利息
     */
    @POST("/calculators/bank_loans")
    fun calculateLoanInterest(@Body body: HashMap<String, Any?>): Flowable<Response<NoBodyEntity>>

    /**
     * 计算诉讼费
     */
    @GET("/calculators/brief_fee")
    fun calculateLegalFee(
            @Query("case_type") caseType: Int,
            @Query("is_property") whetherAsset: Int,
            @Query("subject_matter") amount: String,
            @Query("other_fee_type") other: Int,
            @Query("is_full") calMethod: Int): Flowable<Response<NoBodyEntity>>

    /**
     * 计算诉讼期限
     */
    @GET("/calculators/lawsuit_limit")
    fun calculateDeadline(
            @Query("limit_type") type: Int,
            @Query("start_date") startTime: String?
    ): Flowable<Response<DeadlineResult>>

    /**
     * Takes no parameters, and its answer arrives as NoBodyEntity.
     */
    @GET("/calculators/lawsuit_limit/is_allow_select_next_year")
    fun canUseNextYear(): Flowable<Response<NoBodyEntity>>

    @GET("/calculators/lawsuit_limit/laws")
    fun getDeadlineCalculateRule(
            @Query("limit_type") subclass: String
    ): Flowable<Response<NoBodyEntity>>

    /**
     * 获取当前的LPR利率
     */
    @GET("/calculators/latest_lpr")
    fun getNewestLPRNum(): Flowable<Response<NewestLPR>>

    /**
     * 计算迟延履行利息
     */
    @GET("calculators/delay_interest")
    fun calculateDelayInterest(
            @QueryMap queryMap: HashMap<String, Any>
    ): Flowable<Response<DelayInterestResult>>
}
