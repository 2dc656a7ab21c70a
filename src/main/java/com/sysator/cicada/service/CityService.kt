package com.sysator.cicada.service

import com.sysator.cicada.bean.CityVO
import com.sysator.cicada.http.ApiResponse
import io.reactivex.Flowable
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * 地市区划
 */
interface CityService {

    /**
     * 地市区划
     */
    @GET("/dict/area")
    fun getCity(
        @Query("proCode") proCode: String?,
        @Query("cityCode") cityCode: String?,
    ): Flowable<Response<ApiResponse<MutableList<CityVO>>>>
}
