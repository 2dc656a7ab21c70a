/*
 * Looks up members by phone number through OrganizationMemberService and delivers them to the
 * caller's subscriber, starting a new request on each call.
 */
package com.sysator.cicada.member.search

import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.member.OrganizationMemberService

import io.reactivex.subscribers.DisposableSubscriber

class SearchModule : SearchContract.Module {

    private val service: OrganizationMemberService = ServiceFactory.create(OrganizationMemberService::class.java)

    override fun searchMember(phoneNumber: String, forCalendar: Boolean, subscriber: DisposableSubscriber<List<MemberBean>>) {
        // forCalendar picks the share-user lookup, otherwise the project-member lookup; either
        // request then passes through RetryFilterFun, HttpBodyFun and SchedulersTransformer before
        // reaching the subscriber.
        if (forCalendar) {
            service.findShareUserByPhoneNumber(phoneNumber)
        } else {
            service.findProjectMemberByPhoneNumber(phoneNumber)
        }.retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

}
