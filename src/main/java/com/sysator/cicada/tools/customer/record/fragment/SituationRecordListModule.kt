/*
 * Deletes a record comment by id through the ToolsService client. The raw call passes through
 * RetryFilterFun as its retry rule, is mapped with HttpBodyFun to a RecordInfo, and gets
 * SchedulersTransformer applied before the caller's subscriber receives it.
 */
package com.sysator.cicada.tools.customer.record.fragment

import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ToolsService
import com.sysator.cicada.tools.customer.RecordInfo
import io.reactivex.subscribers.DisposableSubscriber

class SituationRecordListModule : SituationRecordListContract.Module {

    private val service = ServiceFactory.create(ToolsService::class.java)

    override fun requestDeleteComment(id: String, subscriber: DisposableSubscriber<RecordInfo>) {
        service.requestDeleteComment(id)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

}
