/*
 * Unwraps an ApiResponse in an RxJava chain. A nonzero code throws HttpResultException with the
 * server message or a fallback text, and a null payload throws one with code -1.
 */
package com.sysator.cicada.http;

import com.sysator.cicada.base.exception.HttpResultException;

import io.reactivex.functions.Function;

public class ApiRequestWrapFun<T> implements Function<ApiResponse<T>, T> {

    @Override
    public T apply(ApiResponse<T> tApiResponse) throws Exception {
        String error = "网络连接错误";
        if (tApiResponse.getCode() != 0) {
            throw new HttpResultException(tApiResponse.getCode(), tApiResponse.getMessage() != null ? tApiResponse.getMessage() : error);
        }

        if (tApiResponse.getData() == null) {
            throw new HttpResultException(-1, "网络连接错误");
        }

        // Reached only when the code is 0 and data is present.
        return tApiResponse.getData();
    }

}
