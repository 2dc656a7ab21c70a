package com.sysator.cicada.service

import com.sysator.cicada.bean.CaseApplyRecordVO
import com.sysator.cicada.bean.CaseSourceDetailVO
import com.sysator.cicada.bean.CaseSourceQueryVO
import com.sysator.cicada.bean.CaseSourceVO
import com.sysator.cicada.bean.CaseType
import com.sysator.cicada.bean.FeedbackRecordVO
import com.sysator.cicada.bean.FeedbackReqVO
import com.sysator.cicada.bean.MyCaseSourceQueryVO
import com.sysator.cicada.bean.MyCaseSourceVO
import com.sysator.cicada.bean.NewestSignatureCaseVO
import com.sysator.cicada.bean.PageResponse
import com.sysator.cicada.bean.UpdateCaseSourceStateReqVO
import com.sysator.cicada.bean.UserCaseSourceCountVO
import com.sysator.cicada.http.ApiResponse
import io.reactivex.Flowable
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

/**
 * 案源
 */
interface CaseService {

    /**
     * 案源库列表
     */
    @POST("/caseSource/getCaseSourceList")
    fun getCaseSourceList(@Body hashMap: CaseSourceQueryVO): Flowable<Response<ApiResponse<PageResponse<CaseSourceVO>>>>

    /**
     * 用户案源列表
     */
    @POST("/caseSource/getUserCaseSourceList")
    fun getMyCaseSourceList(@Body hashMap: MyCaseSourceQueryVO): Flowable<Response<ApiResponse<PageResponse<MyCaseSourceVO>>>>

    /**
     * 最新签约案源列表
     */
    @GET("/caseSource/getNewestSignatureCaseList")
    fun getNewestBannerList(): Flowable<Response<ApiResponse<List<NewestSignatureCaseVO>>>>

    /**
     * 用户案源数量统计
     */
    @GET("/caseSource/getUserCaseSourceStatistics")
    fun getUserCaseSourceCount(): Flowable<Response<ApiResponse<List<UserCaseSourceCountVO>>>>

    /**
     * 案源详情
     */
    @GET("/caseSource/getCaseSourceDetail")
    fun getCaseSourceDetail(@Query("releaseId") id: String): Flowable<Response<ApiResponse<CaseSourceDetailVO>>>

    /**
     * 案源申请记录
     */
    @GET("/caseSource/getCaseApplyRecord")
    fun getCaseApplyRecord(@Query("releaseId") id: String): Flowable<Response<ApiResponse<CaseApplyRecordVO>>>

    /**
     * 用户反馈列表
     */
    @GET("/caseSource/feedback/record")
    fun getFeedbackRecord(@Query("applyId") applyId: String,@Query("size") size: Int?): Flowable<Response<ApiResponse<List<FeedbackRecordVO>>>>

    /**
     * 用户反馈新增
     */
    @POST("/caseSource/feedback/add")
    fun addFeedback(@Body bean: FeedbackReqVO): Flowable<Response<ApiResponse<Boolean>>>

    /**
     * 案由类型
     */
    @GET("/dict/cause/type")
    fun getCaseType(): Flowable<Response<ApiResponse<List<CaseType>>>>

    /**
     * 用户修改签约案源的状态
     */
    @PUT("/caseSource/updateCaseSourceStatus")
    fun updateCaseSourceStatus(@Body bean: UpdateCaseSourceStateReqVO): Flowable<Response<ApiResponse<Boolean>>>


}
