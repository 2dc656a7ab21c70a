/*
 * Sends one feedback entry to the account service and delivers a Boolean outcome to the caller's
 * subscriber. The request map carries the question type, the content, platform type 2 and an empty
 * file list. The call then passes through retryWhen with RetryFilterFun, map with
 * HttpCodeBooleanFun and SchedulersTransformer before subscribe.
 */
package com.sysator.cicada.personal.feedback

import com.sysator.cicada.http.HttpCodeBooleanFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.AccountService

import io.reactivex.subscribers.DisposableSubscriber

class FeedbackModule : FeedbackContract.Module {

    /**
     * The service is created once per module instance and reused for every commit.
     */
    private val service: AccountService = ServiceFactory.create(AccountService::class.java)

    override fun commit(type: Int, content: String, version: String, subscriber: DisposableSubscriber<Boolean>) {
        service.commitFeedback(hashMapOf(
                "question_type" to type,
                "client_type" to "",
                "platform_type" to 2,
                "content" to content,
                "file_list" to emptyList<Int>()
        ))
                .retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }
}
