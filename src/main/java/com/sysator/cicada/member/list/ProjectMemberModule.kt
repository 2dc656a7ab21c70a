/*
 * Maps a member-list type to one remote call and streams the response into the caller's
 * subscriber. Each branch builds the same chain: retry with RetryFilterFun, unwrap the HTTP body
 * with HttpBodyFun, then apply SchedulersTransformer before subscribing. Several types share one
 * endpoint.
 */
package com.sysator.cicada.member.list

import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.cooperate.net.NetRequestFactory
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.member.OrganizationMemberService
import com.sysator.cicada.member.Params

import io.reactivex.subscribers.DisposableSubscriber

class ProjectMemberModule : ProjectMemberContract.Module {

    /**
     * Created once for each module instance and shared by every branch except the adapter one.
     */
    private val service: OrganizationMemberService = ServiceFactory.create(OrganizationMemberService::class.java)

    override fun getProjectMembers(projectId: String?, parentId: String?, type: Int, subscriber: DisposableSubscriber<List<MemberBean>>) {

        when (type) {
            // Three types share the law firm member directory.
            Params.TYPE_MEMBER,
            Params.TYPE_SOURCE_LAWYER,
            Params.TYPE_SPONSOR -> {
                // After HttpBodyFun this branch still reads .data, so here the list sits one level
                // deeper than in the other branches.
                service.findLawFirmMembers(null)//此接口目前不需要参数
                    .retryWhen(RetryFilterFun())
                    .map(HttpBodyFun())
                    .compose(SchedulersTransformer())
                    .map { it.data }
                    .subscribe(subscriber)
            }
            Params.TYPE_SHARE -> {
                service.findShareUserByPhoneNumber(null)//此接口目前不需要参数
                    .retryWhen(RetryFilterFun())
                    .map(HttpBodyFun())
                    .compose(SchedulersTransformer())
                    .subscribe(subscriber)
            }
            Params.TYPE_AT -> {
                // A null projectId is passed on unchanged here and in the adapter branch.
                service.getProjectMembers(projectId)
                    .retryWhen(RetryFilterFun())
                    .map(HttpBodyFun())
                    .compose(SchedulersTransformer())
                    .subscribe(subscriber)
            }
            Params.TYPE_DISPATCH,
            Params.TYPE_FALLOW,
            Params.TYPE_SOURCE_FINANCE -> {
                // A null projectId is sent as an empty string.
                service.findTaskMembers(projectId ?: "")
                    .retryWhen(RetryFilterFun())
                    .map(HttpBodyFun())
                    .compose(SchedulersTransformer())
                    .subscribe(subscriber)
            }
            Params.TYPE_ADAPTED_PROJECT_EXECUTOR -> {
                // This branch fetches its service from NetRequestFactory on every call instead of
                // holding it in a field.
                NetRequestFactory.createCooperateAdapterService()
                    .loadProjectMember(projectId)
                    .retryWhen(RetryFilterFun())
                    .map(HttpBodyFun())
                    .compose(SchedulersTransformer())
                    .subscribe(subscriber)
            }
            else -> {
                // Any other type, including TYPE_PROJECT_MEMBER, TYPE_ASSIST_LAWYER and the
                // default 0, throws straight to the caller instead of reaching the subscriber's
                // error path.
                throw IllegalArgumentException("没有此类型的成员列表")
            }
        }
    }
}
