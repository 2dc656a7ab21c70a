/*
 * Fetches tool-log data through ToolsService and hands each result to the caller's subscriber.
 * Each method builds one Rx chain: a retry filter, a mapping step that unwraps or interprets the
 * HTTP response, and SchedulersTransformer, then subscribes. The caller only supplies the
 * subscriber that gets the value or the error.
 */
package com.sysator.cicada.tools.log

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.HttpCodeBooleanFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ToolsService
import io.reactivex.subscribers.DisposableSubscriber
import org.json.JSONObject

class LogModule : LogContract.Module {

    private val service = ServiceFactory.create(ToolsService::class.java)

    override fun getLogStatus(
        userId: String,
        startTime : String,
        endTime : String,
        subscriber: DisposableSubscriber<ArrayList<String>>
    ) {
        service.getLogStatus(userId, startTime, endTime)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .map {
                // The "date_list" field of the body's JSON is read as a string and parsed a second
                // time with Gson into a list of strings. If the field is missing, getString
                // throws, and the error goes to the subscriber through the map step.
                JSONObject(it.json)
                    .getString("date_list")
                    .let { str ->
                        GsonBuilder().create()
                            .fromJson<ArrayList<String>>(str, object : TypeToken<ArrayList<String>>(){}.type)
                    }
            }
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun getWorkLog(
        userId: String,
        date: String,
        subscriber: DisposableSubscriber<LogBean>
    ) {
        // Here the retry filter comes after the body is unwrapped, whereas getLogStatus applies it
        // before mapping.
        service.getWorkLog(userId, date)
            .map(HttpBodyFun())
            .retryWhen(RetryFilterFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }


    override fun deleteComment(
        commentId: String,
        subscriber: DisposableSubscriber<Boolean>
    ) {
        // The response is reduced to a Boolean by HttpCodeBooleanFun before it reaches the
        // subscriber.
        service.deleteComment(commentId)
                .map(HttpCodeBooleanFun())
                .retryWhen(RetryFilterFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }
}
