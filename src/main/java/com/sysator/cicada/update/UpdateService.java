/*
 * Retrofit interface for a GET to bsm/appversion/check, passing the version code and platform as
 * query parameters.
 */
package com.sysator.cicada.update;

import com.sysator.cicada.bean.VersionBean;

import io.reactivex.Flowable;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

interface UpdateService {

    @GET("bsm/appversion/check")
    Flowable<Response<VersionBean>> checkVersion(@Query("version_code") String versionCode, @Query("platform") String platform);
}
