/*
 * Sends case resource forms to the tools service. Each method copies selected bean fields into a
 * request map, posts it, and runs the reply through RetryFilterFun, HttpBodyFun and the schedulers
 * transformer before the caller's subscriber gets it. Here retryWhen comes before map, so the
 * retry filter sees only errors from the service call itself, not errors raised by HttpBodyFun.
 */
package com.sysator.cicada.tools.transport_resource

import com.sysator.cicada.bean.CaseResourceResponese
import com.sysator.cicada.bean.CaseResourceTransportBean
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ToolsService

import io.reactivex.subscribers.DisposableSubscriber

class CaseResourceModule : CaseResourceContract.Moudle {
    private val service = ServiceFactory.create(ToolsService::class.java)
    override fun uploadCaseResourceTransport(bean: CaseResourceTransportBean, subscriber: DisposableSubscriber<CaseResourceResponese>) {
        // The map keys are the field names the service receives. Only these bean fields are sent,
        // and their values pass through without checks.
        val requestMap = hashMapOf(
                "publish_people" to bean.publish_people,
                "case_address" to bean.case_address,
                "case_type" to bean.case_type,
                "proxy_method" to bean.proxy_method,
                "case_subject_matter" to bean.case_subject_matter,
                "lawyer_cost" to bean.lawyer_cost,
                "case_description" to bean.case_description,
                "introducer_id" to bean.introducer_id)
        service.uploadCaseResourceTransport(requestMap as HashMap<String, Any>).retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun uploadAcceptCaseResourceTransport(bean: CaseResourceTransportBean, subscriber: DisposableSubscriber<CaseResourceResponese>) {
        // This upload sends a different set of fields from the first method; the two share only
        // introducer_id.
        val requestMap = hashMapOf(
                "lawyer_name" to bean.lawyer_name,
                "lawfirm_name" to bean.lawfirm_name,
                "position" to bean.position,
                "practice_region" to bean.practice_region,
                "good_field" to bean.good_field,
                "introducer_id" to bean.introducer_id)
        service.uploadAcceptCaseResourceTransport(requestMap as HashMap<String, Any>).retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

}
