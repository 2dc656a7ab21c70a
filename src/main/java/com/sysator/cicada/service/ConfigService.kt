/*
 * Fetches a config bean from big_data_enable, returned bare rather than inside ApiResponse.
 */
package com.sysator.cicada.service

import com.sysator.cicada.bean.YuandianConfigBean
import io.reactivex.Flowable
import retrofit2.Response
import retrofit2.http.GET

interface ConfigService {

    @GET("/third_connect/big_data_enable")
    fun checkYuanDianEnable(): Flowable<Response<YuandianConfigBean>>
}
