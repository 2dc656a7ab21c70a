/*
 * Posts a comment or reply with the message's pid, content and record id. It maps the response
 * through HttpBodyFun and delivers the resulting RecordInfo on the caller's subscriber.
 */
package com.sysator.cicada.tools.customer.comment

import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ToolsService
import com.sysator.cicada.tools.customer.CustomerMessage
import com.sysator.cicada.tools.customer.RecordInfo
import io.reactivex.subscribers.DisposableSubscriber

class CommentOrReplyModule : CommentOrReplyContract.Module {

    private val mService = ServiceFactory.create(ToolsService::class.java)

    override fun requestAddCommentOrReply(commentBean: CustomerMessage,
                                          subscriber: DisposableSubscriber<RecordInfo>) {
        // Unlike the signing module there is no retryWhen step here, so the request is made once
        // per call.
        mService.requestAddComment(
                hashMapOf<String, Any?>("pid" to commentBean.pid,
                        "content" to commentBean.content,
                        "record_id" to commentBean.recordId) as HashMap<String, Any>)
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

}
