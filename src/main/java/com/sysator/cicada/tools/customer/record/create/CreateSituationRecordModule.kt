/*
 * Sends a new situation record to ToolsService. The bean's fields are copied into a map under
 * snake_case keys, and the call is retried as RetryFilterFun allows. Its response is mapped to a
 * Boolean and passed through SchedulersTransformer, and the caller's subscriber receives the
 * result.
 */
package com.sysator.cicada.tools.customer.record.create

import com.sysator.cicada.http.HttpCodeBooleanFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ToolsService

import io.reactivex.subscribers.DisposableSubscriber

class CreateSituationRecordModule : CreateSituationRecordContract.Module {
    private val service = ServiceFactory.create(ToolsService::class.java)

    override fun requestSituationRecord(
        recordBean: SituationRecordBean,
        subscriber: DisposableSubscriber<Boolean>
    ) {
        service.requestSituationRecord(HashMap<String, Any?>().apply {
            put("customer_id", recordBean.customerId)
            put("content", recordBean.content)
            put("record_way", recordBean.recordWay)
            put("contact_id", recordBean.contactId)
            put("contact_name", recordBean.contactName)
            put("contact_phone", recordBean.contactPhone)
            // Dots become hyphens, so x.y.z is sent as x-y-z; a null time stays null.
            put("next_record_time", recordBean.nextRecordTime?.replace(".", "-"))
        } as HashMap<String, Any>).retryWhen(RetryFilterFun()).map(HttpCodeBooleanFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

}
