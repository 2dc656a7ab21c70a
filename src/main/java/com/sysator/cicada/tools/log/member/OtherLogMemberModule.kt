/*
 * Requests the list of members from ToolsService and delivers the result to the subscriber the
 * caller passes in.
 */
package com.sysator.cicada.tools.log.member

import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ToolsService
import io.reactivex.subscribers.DisposableSubscriber

class OtherLogMemberModule: OtherLogMemberContract.Module {
    private val service = ServiceFactory.create(ToolsService::class.java)

    override fun getMemberList(subscriber: DisposableSubscriber<MutableList<LogMemberBean>>) {
        // `retryWhen` comes before `map`, so each retry starts the request again. HttpBodyFun then
        // turns the response into the list type the subscriber expects.
        service.getOtherLogMember()
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }
}
