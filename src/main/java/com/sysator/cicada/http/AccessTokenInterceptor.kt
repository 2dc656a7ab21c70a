/*
 * OkHttp interceptor, shared through a single companion instance. It adds the Authorization and
 * Client-Logo headers from TokenProvider and a sysator-UA device description to each request whose
 * URL path is not in excludeUrls. Excluded requests pass on untouched.
 */
package com.sysator.cicada.http

import com.sysator.cicada.CicadaApp
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.base.provider.TokenProvider
import com.sysator.cicada.tools.DeviceUtil
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/**
 * Adds Authorization, Client-Logo and sysator-UA headers to every request whose path is not
 * excluded.
 */
class AccessTokenInterceptor : Interceptor {
    /**
     * Compared against the URL path alone, without host or query, so an entry must match the whole
     * path exactly.
     */
    private val excludeUrls: HashSet<String>

    companion object {
        private val instance = AccessTokenInterceptor()

        fun getInstance() = instance
    }

    init {
        excludeUrls = HashSet()
        excludeUrls.add("/user/perfection_user")
        excludeUrls.add("/notify/login_ver_code")
        excludeUrls.add("/auth/token")
        excludeUrls.add("/oauth2/refresh_token")
        excludeUrls.add("/bsm/appversion/check")
        excludeUrls.add("/oauth2/token")
        excludeUrls.add("http://sp.pen.com/")
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        val httpUrl = request.url().url()
        // Token values are read on every request, so a token stored since the last call is used at
        // once.
        if (!excludeUrls.contains(httpUrl.path)) {
            val tokenProvider = TokenProvider.get()
            var sysatorUA: String?
            try {
                // Comma-separated fields in parentheses: fixed values, brand, platform and build
                // version, then model, language and CPU joined by underscores, then screen width x
                // height and the session user id.
                sysatorUA = ("(fachan-android," + "7.0.1" + "," + DeviceUtil.getPhoneBrand() + "," + "Android" + ","
                        + DeviceUtil.getBuildVersion() + "," + "3" + "," + DeviceUtil.getPhoneModel() + "_"
                        + DeviceUtil.getSystemLanguage() + "_" + DeviceUtil.getCpuApi() + "_" + "2026011303"
                        + "," + DeviceUtil.deviceWidth(CicadaApp.getMyApplicationContext()) + "x" + DeviceUtil.deviceHeight(CicadaApp.getMyApplicationContext())
                        + "," + SessionProvider.get().userId + ")")
            } catch (e: Exception) {
                // A failure while building the string still lets the request go out, with the
                // header set to a space followed by the exception text.
                sysatorUA = " $e"
            }
            // header() replaces any existing value with the same name instead of adding a second
            // one.
            request = request.newBuilder()
                    .header("Authorization", tokenProvider.accessToken)
                    .header("Client-Logo", tokenProvider.clientLogo)
                    .header("sysator-UA", sysatorUA).build()
        }
        return chain.proceed(request)
    }
}
