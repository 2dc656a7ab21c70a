package com.sysator.cicada.http

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.sysator.cicada.cooperate.net.NetRequestFactory
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the Retrofit services of the API host, one instance per service class, on the same
 * client and converters as NetRequestFactory.
 */
class ServiceFactory {

    companion object {

        /** The API host: the system property cicada.api.baseUrl, else a placeholder. */
        val baseUrl: String
            get() = System.getProperty("cicada.api.baseUrl", "https://api.cooperate.example/")

        /** The static file host: the system property cicada.static.baseUrl, else a placeholder. */
        val staticUrl: String
            get() = System.getProperty("cicada.static.baseUrl", "https://static.example/")

        val httpClient: OkHttpClient by lazy { NetRequestFactory.getHttpClient() }

        private val retrofit by lazy { build(false) }

        private val nullSerializingRetrofit by lazy { build(true) }

        private val services = HashMap<Class<*>, Any>()

        private fun build(serializeNulls: Boolean): Retrofit {
            val gson = GsonBuilder()
                .addSerializationExclusionStrategy(SerializationIgnoreStrategy())
                .registerTypeAdapter(object : TypeToken<HashMap<String, Any>>() {}.type, MapTypeAdapter())
            if (serializeNulls) gson.serializeNulls()
            return Retrofit.Builder()
                .client(httpClient)
                .baseUrl(baseUrl)
                .addConverterFactory(NobodyConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson.create()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
        }

        @Synchronized
        fun <T> create(clazz: Class<T>): T = clazz.cast(services.getOrPut(clazz) { retrofit.create(clazz)!! })!!

        fun <T> createWithNullSerializer(clazz: Class<T>): T = nullSerializingRetrofit.create(clazz)

        inline fun <reified T> create(): T = create(T::class.java)
    }
}
