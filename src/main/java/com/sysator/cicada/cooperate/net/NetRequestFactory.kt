/*
 * Builds one shared Retrofit instance for the cooperation APIs and hands out cached service
 * proxies created from it. Its OkHttp client uses 25-second timeouts and passes each call through
 * interceptors in order: access token, token refresh, error preview, then body logging. The
 * Retrofit instance is built lazily on the first create call. Each create method stores its proxy
 * in a map keyed by the interface's class name, so repeated calls return the same object.
 */
package com.sysator.cicada.cooperate.net

import com.sysator.cicada.http.AccessTokenInterceptor
import com.sysator.cicada.http.ErrorPreviewInterceptor
import com.sysator.cicada.http.RefreshTokenInterceptor
import com.sysator.cicada.service.ApprovalServiceV2
import com.sysator.cicada.service.CoopAdapterService
import com.sysator.cicada.service.CoopProjectService
import com.sysator.cicada.service.ToolsService
import com.sysator.cicada.utils.LogUtils
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.sysator.cicada.http.MapTypeAdapter
import com.sysator.cicada.http.NobodyConverterFactory
import com.sysator.cicada.http.SerializationIgnoreStrategy
import com.sysator.cicada.http.ServiceFactory
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object NetRequestFactory {

    /**
     * Other code can read this but cannot set it. The logging lambda reads it again for each
     * message.
     */
    var TAG = "okhttp"
        private set

    /**
     * Retrofit tries converter factories in the order they are added and uses the first one that
     * returns a converter. The body-less converter is therefore listed before Gson, which accepts
     * any type and has to stay last.
     */
    private val coopRetrofit by lazy {
        Retrofit.Builder()
            .client(getHttpClient())
            .baseUrl(ServiceFactory.baseUrl)
            .addConverterFactory(NobodyConverterFactory.create())
            .addConverterFactory(
                GsonConverterFactory.create(
                    GsonBuilder()
                        .addSerializationExclusionStrategy(SerializationIgnoreStrategy())
                        .registerTypeAdapter(
                            object : TypeToken<HashMap<String, Any>>() {
                            }.type, MapTypeAdapter()
                        ).create()
                )
            )
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }

    /**
     * This is a plain HashMap, so it is read and written only inside the synchronized create
     * methods below.
     */
    private val serviceMap = HashMap<String, Any>()

    /**
     * Builds a new client on each call; the shared Retrofit instance calls it once. Application
     * interceptors run in the order they are added, so the logger, added last, sees each request
     * after the token interceptors have changed it.
     */
    internal fun getHttpClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
        builder.connectTimeout(25, TimeUnit.SECONDS)
            .readTimeout(25, TimeUnit.SECONDS)
            .writeTimeout(25, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)

        //accessToken
        builder.addInterceptor(AccessTokenInterceptor.getInstance())

        //刷新Token
        builder.addInterceptor(RefreshTokenInterceptor())

        builder.addInterceptor(ErrorPreviewInterceptor())

        //okhttp自带的日志拦截器
        val logInterceptor = HttpLoggingInterceptor { message -> LogUtils.i(TAG, message) }
        // BODY level prints the full headers and bodies of both requests and responses.
        logInterceptor.level = HttpLoggingInterceptor.Level.BODY
        builder.addInterceptor(logInterceptor)

        return builder.build()
    }

    @Synchronized
    fun createCooperateProjectService(): CoopProjectService {
        val key = CoopProjectService::class.java.name
        // The check and the insert both run under the object's lock, so two threads cannot create
        // two proxies for the same interface.
        if (serviceMap[key] == null) {
            serviceMap[key] = coopRetrofit.create(CoopProjectService::class.java)
        }
        return serviceMap[key] as CoopProjectService
    }

    @Synchronized
    fun createCooperateAdapterService(): CoopAdapterService {
        val key = CoopAdapterService::class.java.name
        if (serviceMap[key] == null) {
            serviceMap[key] = coopRetrofit.create(CoopAdapterService::class.java)
        }
        return serviceMap[key] as CoopAdapterService
    }

    @Synchronized
    fun createApprovalV2Service(): ApprovalServiceV2 {
        val key = ApprovalServiceV2::class.java.name
        if (serviceMap[key] == null) {
            serviceMap[key] = coopRetrofit.create(ApprovalServiceV2::class.java)
        }
        return serviceMap[key] as ApprovalServiceV2
    }

    @Synchronized
    fun createToolsService(): ToolsService {
        val key = ToolsService::class.java.name
        if (serviceMap[key] == null) {
            serviceMap[key] = coopRetrofit.create(ToolsService::class.java)
        }
        return serviceMap[key] as ToolsService
    }

}
