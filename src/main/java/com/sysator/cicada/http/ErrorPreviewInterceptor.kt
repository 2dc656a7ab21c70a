/*
 * OkHttp interceptor that turns failed HTTP replies into exceptions. Responses with status 200
 * through 300 pass unchanged. For other statuses the JSON body is read for an error code and a
 * message, and 400, 401 and all other statuses each map to their own exception type. A 401 whose
 * code is 1 or 90002 is instead returned as a response with message 90002.
 */
package com.sysator.cicada.http

import com.sysator.cicada.base.exception.Http400Exception
import com.sysator.cicada.base.exception.Http401Exception
import com.sysator.cicada.base.exception.HttpResultException
import okhttp3.Interceptor
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

class ErrorPreviewInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        //正常请求不解析数据
        if (response.code() in 200..300) {
            return response
        }
        val responseBody = response.body()
        if (responseBody != null) {
            // string() consumes the body, so it is read once here and the text is reused for both
            // parses and for the exceptions.
            val errorStr = responseBody.string()
            // Stays -100 when the body is not JSON or has no integer code or error field.
            var errorCode = -100
            try {
                val mainJO = JSONObject(errorStr)
                if (mainJO.has("code")) {
                    errorCode = mainJO.getInt("code")
                } else {
                    errorCode = mainJO.getInt("error")
                }
            } catch (e: JSONException) {
            }
            var errorMsg: String
            try {
                // The message is the first non-empty value of msg and error_desc, otherwise
                // error_description. A missing field or bad JSON gives an empty string.
                val mainJO = JSONObject(errorStr)
                errorMsg = if (mainJO.has("msg") && mainJO.getString("msg").length > 0) {
                    mainJO.getString("msg")
                } else if (mainJO.has("error_desc") && mainJO.getString("error_desc").length > 0) {
                    mainJO.getString("error_desc")
                } else {
                    mainJO.getString("error_description")
                }
            } catch (e: JSONException) {
                errorMsg = ""
            }

            return if (response.code() == 400) {
                // Example: a 400 whose body has code 1 becomes Http401Exception with 90001, while
                // code 5 becomes Http400Exception with 5.
                if (errorCode != 1) {
                    throw Http400Exception(errorCode, errorMsg, errorStr)
                } else {
                    throw Http401Exception(90001, errorMsg, errorStr)
                }
            } else if (response.code() == 401) {
                if (errorCode == 1 || errorCode == 90002) {
                    return response.newBuilder().message("90002").build()
                }
                throw Http401Exception(errorCode, errorMsg, errorStr)
            } else {
                // Here the HTTP status, not the code from the body, becomes the exception code.
                throw HttpResultException(response.code(), errorMsg)
            }
        }
        // Reached only when a failed response has no body.
        return response
    }
}
