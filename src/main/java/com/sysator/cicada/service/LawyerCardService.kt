/*
 * Reads and edits the lawyer card on one path, with GET returning the card and POST sending an
 * edit bean. It also holds a case-source apply call keyed by releaseId.
 */
package com.sysator.cicada.service

import com.sysator.cicada.bean.EditLawyerCardVO
import com.sysator.cicada.bean.LawyerCardVO
import com.sysator.cicada.http.ApiResponse
import com.sysator.cicada.http.NobodyConverterFactory
import io.reactivex.Flowable
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Case apply uses GET with releaseId as a query parameter, the same key CaseService uses for case
 * detail, and returns a Boolean inside ApiResponse.
 */
interface LawyerCardService {
    /**
     * 获取律师名片
     */
    @GET("/user/lawyer_card")
    fun getLawyerCard(): Flowable<Response<ApiResponse<LawyerCardVO>>>

    /**
     * 编辑律师名片
     */
    @POST("/user/lawyer_card")
    fun editLawyerCard(@Body hashMap: EditLawyerCardVO): Flowable<Response<ApiResponse<NobodyConverterFactory.NoBodyEntity>>>

    /**
     * 律师申请案源
     */
    @GET("/caseSource/apply")
    fun caseApply(@Query("releaseId") id: String): Flowable<Response<ApiResponse<Boolean>>>

}
