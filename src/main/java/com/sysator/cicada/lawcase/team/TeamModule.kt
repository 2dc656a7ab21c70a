/*
 * Fetches a project's team list through the AccountService built by ServiceFactory and passes the
 * result to the caller's subscriber.
 */
package com.sysator.cicada.lawcase.team

import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.AccountService

import io.reactivex.subscribers.DisposableSubscriber

class TeamModule : TeamContract.Module {
    private val service: AccountService = ServiceFactory.create(AccountService::class.java)

    override fun getTeamList(projectId: String, subscriber: DisposableSubscriber<ArrayList<TeamBean>>) {
        // RetryFilterFun governs retries first, HttpBodyFun then maps the response to the team
        // list, and SchedulersTransformer sets the threading before the subscriber receives it.
        service.getTeamList(projectId)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }
}
