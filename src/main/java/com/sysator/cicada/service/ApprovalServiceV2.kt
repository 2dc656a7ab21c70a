/*
 * Declares Retrofit endpoints that post approval withdraw and urge events, each sending a
 * caller-built map as the request body.
 */
package com.sysator.cicada.service

import com.sysator.cicada.http.ApiResponse
import io.reactivex.Flowable
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface ApprovalServiceV2 {

    /**
     * 发送审批撤回事件
     */
    @POST("examine/approve/v2/withdrawEvent")
    fun sendRecallApprovalEvent(@Body hashMap: Map<String, @JvmSuppressWildcards Any>): Flowable<Response<ApiResponse<Any>>>

    @POST("examine/approve/v2/urgeEvent")
    fun sendUrgeApprovalEvent(@Body hashMap: Map<String, @JvmSuppressWildcards Any>): Flowable<Response<ApiResponse<Any>>>

}
