/*
 * Maps a Retrofit Response to its raw HTTP status code inside an RxJava chain.
 */
package com.sysator.cicada.http;

import io.reactivex.functions.Function;

import retrofit2.Response;

public class HttpCodeFun implements Function<Response, Integer> {

    @Override
    public Integer apply(Response response) throws Exception {
        return response.code();
    }

}
