/*
 * RxJava mapping step for replies whose data is not needed. A non-zero code throws
 * HttpResultException carrying the server message, or the default text when that message is empty.
 * Otherwise it returns a new EmptyApiResponse.
 */
package com.sysator.cicada.http

import com.sysator.cicada.base.exception.HttpResultException
import com.sysator.cicada.cooperate.entity.EmptyApiResponse
import com.sysator.cicada.http.ApiResponse.Companion.CODE_SUCCESS
import com.sysator.cicada.http.ApiResponse.Companion.MESSAGE_DEFAULT
import io.reactivex.functions.Function

class EmptyApiResponseWrapFun : Function<ApiResponse<Any?>, EmptyApiResponse> {
    override fun apply(tApiResponse: ApiResponse<Any?>): EmptyApiResponse {
        if (tApiResponse.code != CODE_SUCCESS) {
            throw HttpResultException(tApiResponse.code, (if (tApiResponse.message.isEmpty())
                MESSAGE_DEFAULT else tApiResponse.message)!!)
        }
        return EmptyApiResponse()
    }
}
