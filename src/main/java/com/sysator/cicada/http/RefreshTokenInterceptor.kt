/*
 * Resends an OkHttp request once, after refreshing the OAuth2 tokens, when the server answers 401
 * with the message "90002". intercept refreshes inside a shared lock: newRefreshRequest builds a
 * refresh_token grant aimed at the same server, and parseResponse stores the returned tokens in
 * TokenProvider, re-initialises IM and, while the token is unexpired, updates project status and
 * sends the "permission_changed" broadcast. If the refresh call itself returns 401, the tokens are
 * cleared and an Http401Exception is thrown. Otherwise the original request is sent again with
 * whatever access token the provider then holds.
 */
package com.sysator.cicada.http

import android.content.Intent
import android.util.Base64
import com.google.gson.GsonBuilder
import com.sysator.cicada.CicadaApp
import com.sysator.cicada.base.exception.Http401Exception
import com.sysator.cicada.base.permission.PermissionTransformer
import com.sysator.cicada.base.permission.Permissions
import com.sysator.cicada.base.provider.TokenProvider
import com.sysator.cicada.bean.ProjectDetailBean
import com.sysator.cicada.bean.RefreshToken
import com.sysator.cicada.im_websocket.IMHelper
import com.sysator.cicada.service.ProjectService
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.IOException

class RefreshTokenInterceptor : Interceptor {
    private val tokenProvider: TokenProvider = TokenProvider.get()
    /**
     * One lock per interceptor instance, so requests failing together on that instance run one
     * refresh at a time.
     */
    private val lock = Object()

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        var response = chain.proceed(request)
        /*请求返回401且message为90002时，刷新token后用新token重新请求*/
        if (response.code() == 401 && response.message() == "90002") {
            synchronized(lock) {
                // A refresh happens only if the failed request carried the current token, matched
                // as the raw header value. A thread that waited while another refreshed sees a
                // different token and skips straight to the retry.
                if (tokenProvider.accessToken == request.header("Authorization")) {
                    val refreshTokenResponse = chain.proceed(newRefreshRequest(request))
                    parseResponse(refreshTokenResponse)
                }
            }
            // The retry runs outside the lock, even when the refresh was skipped or failed without
            // throwing. Its response is returned as it is, so a second 401 is not retried.
            response = chain.proceed(request.newBuilder().header("Authorization",
                                                                 tokenProvider
                                                                         .accessToken).build())
        }
        return response
    }

    private fun parseResponse(response: Response) {
        val context = CicadaApp.getMyApplicationContext()
        // Codes other than 200 and 401 leave the tokens untouched, so the retry reuses the old
        // access token.
        when (response.code()) {
            200 -> {
                val responseBodyStr = response.body()?.string()
                responseBodyStr?.let {
                    val token = GsonBuilder().create().fromJson<RefreshToken>(it,
                            RefreshToken::class
                            .java)
                    TokenProvider.get().update("access_token", token.accessToken)
                    TokenProvider.get().update("refresh_token", token.refreshToken)
                    //在刷新完token后需要对im进行重连,传入一个状态告诉im token已经刷新了
                    //重新初始化im
                    val imHelper = IMHelper.getInstance()
                    imHelper.initIm(context, true)

                    if (!tokenProvider.isExpired) {
                        //token未过期时，获取项目权限并发送广播
                        //永远取到最新的projectid
                        if (Permissions.projectId.isNotEmpty()) {
                            //请求项目详情接口，更新项目状态
                            ServiceFactory.create(ProjectService::class.java)
                                    .getProjectDetail(Permissions.projectId)
                                    .map(HttpBodyFun())
                                    .compose(PermissionTransformer(Permissions.projectId))
                                    .subscribe(
                                            {
                                                Permissions.setStatus(Permissions.projectId,
                                                        (it as ProjectDetailBean).status)
                                            },
                                            {})
                        }
                        //发送权限变化广播
                        context.sendBroadcast(Intent("permission_changed"))
                    }
                }
            }
            401 -> {
                //刷新token失败，清除token
                tokenProvider.clear()

                // The refresh reply's message chooses the exception code: "90002" and "90022" pass
                // through unchanged, and any other message becomes 90000. The throw ends intercept
                // without the retry.
                if (response.message() == "90002") {
                    throw Http401Exception(
                            90002)
                } else if (response.message() == "90022") {
                    throw Http401Exception(
                            90022)
                } else {
                    throw Http401Exception(
                            90000)
                }
            }
            else -> {
            }
        }
    }

    private fun newRefreshRequest(oldRequest: Request): Request {
        //返回刷新token参数
        val originBuilder = oldRequest.newBuilder()
        val builder = originBuilder
                .header("Authorization",
                        "Basic " + Base64.encodeToString("app:CLIENT_SECRET".toByteArray(),
                                Base64.NO_WRAP))
                .url(HttpUrl.Builder()
                             .scheme(oldRequest.url().scheme())
                             .host(oldRequest.url().host())
                             .port(oldRequest.url().port())
                             .addPathSegments("oauth2/token")
                             .addQueryParameter("grant_type", "refresh_token")
                             .build())
                .post(
                        RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"),
                                "scope=server&refresh_token="
                                        + tokenProvider.refreshToken))

        return builder.build()
    }
}
