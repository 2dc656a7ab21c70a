package com.sysator.cicada.http

import com.sysator.cicada.base.exception.HttpResultException
import io.reactivex.functions.Function
import retrofit2.Response

/**
 * The body of a 2xx response; any other response, or one without a body, fails with
 * HttpResultException(status, message).
 */
class HttpBodyFun<T> : Function<Response<out T>, T> {
    override fun apply(response: Response<out T>): T {
        val body = response.body()
        if (response.isSuccessful && body != null) return body
        throw HttpResultException(response.code(), response.message())
    }
}
