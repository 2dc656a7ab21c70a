/*
 * Maps a Retrofit Response to whether its HTTP status is 2xx: 200 through 299 give true, so 204 is
 * true and 304 false.
 */
package com.sysator.cicada.http;

import io.reactivex.functions.Function;

import retrofit2.Response;

public class HttpCodeBooleanFun implements Function<Response, Boolean> {

    @Override
    public Boolean apply(Response response) {
        int statusCode = response.code();
        if (statusCode >= 200 && statusCode < 300) {
            return true;
        } else {
            return false;
        }
    }

}
