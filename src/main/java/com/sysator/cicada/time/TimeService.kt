/*
 * Declares the HTTP calls for work-time records: listing, details, adding, editing, deleting,
 * reassigning, timer control, member lookup and category lists. Retrofit builds the
 * implementation, and each call returns a Flowable that emits the raw Response. Calls typed with
 * NoBodyEntity expect an empty body, while V2 calls decode an ApiResponse wrapper. Some paths
 * carry several methods: "timing/operation" takes POST to delete and PUT to edit, and
 * "timing/control" takes GET to read, POST to start and PUT to save.
 */
package com.sysator.cicada.time

import com.sysator.cicada.bean.NormalFilter
import com.sysator.cicada.http.ApiResponse
import com.sysator.cicada.http.NobodyConverterFactory
import com.sysator.cicada.time.details.TimeDetailsBean
import io.reactivex.Flowable
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query
import java.util.ArrayList
import java.util.HashMap

/**
 * Methods marked old and V2 hit the same path and differ only in how the reply is decoded, so a
 * caller picks a variant by the reply shape it expects. Unlike the other paths,
 * "/timing/category/list" starts with a slash, so Retrofit resolves it against the host root and
 * drops any path part of the base URL.
 */
interface TimeService {

    /**
     * 转派
     */
    @POST("timing/handle")
    fun operationTime(@Body body: HashMap<String, Any>): Flowable<Response<NobodyConverterFactory.NoBodyEntity>>

    /**
     * 删除列表项
     */
    @POST("timing/operation")
    fun deleatTime(@Body body: HashMap<String, ArrayList<String>>): Flowable<Response<NobodyConverterFactory.NoBodyEntity>>

    /**
     * 删除列表项 V2
     */
    @POST("timing/operation")
    fun deleteTimeV2(@Body body: HashMap<String, ArrayList<String>>): Flowable<Response<ApiResponse<Any?>>>

    /**
     * 编辑列表项
     */
    @PUT("timing/operation")
    fun editTime(@Body body: HashMap<String, Any>): Flowable<Response<NobodyConverterFactory.NoBodyEntity>>

    /**
     * 添加工时
     */
    @POST("timing/manual_add")
    fun addTimeByHandle(@Body body: HashMap<String, Any>): Flowable<Response<NobodyConverterFactory.NoBodyEntity>>

    /**
     * 工时列表
     */
    @POST("timing/list")
    fun getAllTimes(@Body map: RequestTimeListBean): Flowable<Response<ApiResponse<ResponseTimeBeanV2>>>

    /**
     * 工时详情
     */
    @GET("timing/detail")
    fun getDetailTime(@Query("timing_id") timingId: String): Flowable<Response<ApiResponse<TimeDetailsBean>>>

    /**
     * 获取可分派人员列表 老接口
     */
    @GET("timing/member")
    fun getMembers(@Query("id") id: String, @Query("type") type: Int): Flowable<Response<ArrayList<SimpleMemberBean>>>

    /**
     * 获取工时的负责人 V2
     */
    @GET("timing/member")
    fun getMembersV2(@Query("id") id: String, @Query("type") type: Int): Flowable<Response<ApiResponse<ArrayList<SimpleMemberBean>>>>

    /**
     * 保存计时
     */
    @PUT("timing/control")
    fun saveTime(@Body body: HashMap<String, Any>): Flowable<Response<NobodyConverterFactory.NoBodyEntity>>

    /**
     * 开始计时
     */
    @POST("timing/control")
    fun startTime(@Body body: HashMap<String, Any>): Flowable<Response<NobodyConverterFactory.NoBodyEntity>>

    /**
     * 取消计时
     */
    @DELETE("case/timing")
    fun cancelTime(@Query("client_type") clientType: Int = 3, @Query("client_type") platformKey: String = "3"): Flowable<Response<NobodyConverterFactory.NoBodyEntity>>

    /**
     * 获取当前工时
     */
    @GET("timing/control")
    fun getCurrentTime(): Flowable<Response<CurrentTimeBean>>

    /**
     * 获取工时类型列表 V2
     */
    @GET("/timing/category/list")
    fun getTimeTypelListV2(): Flowable<Response<ApiResponse<ArrayList<NormalFilter>>>>
}
