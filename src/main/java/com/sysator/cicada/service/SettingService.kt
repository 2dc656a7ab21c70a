package com.sysator.cicada.service

import com.sysator.cicada.bean.SysConfigVO
import com.sysator.cicada.http.ApiResponse

import io.reactivex.Flowable

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Query

/**
 * @description: 设置信息
 */
interface SettingService {

    /**
     * 获取系统配置
     */
    @GET("/sysConfig/getSysConfig")
    fun getSysConfig(
        @Query("configType") configType: String? = null,
        @Query("owner") owner: String = "user"
    ): Flowable<Response<ApiResponse<List<SysConfigVO>>>>

    /**
     * 开启/关闭系统配置状态
     */
    @PUT("/sysConfig/updateSysConfig")
    fun modifyConfigState(@Body body: SysConfigVO): Flowable<Response<ApiResponse<Boolean>>>

}
