/*
 * Picks a member-search call and its numeric search type from Params.type, the keyword and
 * StoredUserSources.isSupper(), then sends it. Every branch runs the same chain of retryWhen, two
 * map steps and SchedulersTransformer before handing results or errors to the caller's subscriber.
 */
package com.sysator.cicada.cooperate.activity.selectmember

import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.bean.StoredUserSources
import com.sysator.cicada.cooperate.net.NetRequestFactory
import com.sysator.cicada.http.ApiRequestWrapFun
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.member.Params
import com.sysator.cicada.service.CoopProjectService
import com.sysator.cicada.utils.StringUtils

class SelectMemberModule : SelectMemberContract.Module {

    private val service: CoopProjectService by lazy {
        NetRequestFactory.createCooperateProjectService()
    }

    /**
     * Only Params.type 2, 1, 7, 10 and 9 issue a request; any other value subscribes nothing, so
     * the subscriber gets no callback.
     */
    override fun loadMembers(
            param: Params,
            keyword: String,
            subscriber: DisposableSubscriberAdapter<List<MemberBean>>
    ) {
        //查询合作律师
        if (param.type == 2) {
            // Type 2 is sent whatever the keyword, and lawFirmId and organizationId are read from
            // the session on each call. retryWhen sits before the maps, so only errors from the
            // service call itself trigger a retry, not errors raised by the later map steps.
            service.searchLawyer(
                    2,
                    keyword = keyword,
                    lawFirmId = SessionProvider.get().lawFirmId,
                    organizationId = SessionProvider.get().organizationId
            )
                    .retryWhen(RetryFilterFun())
                    .map(HttpBodyFun())
                    .map(ApiRequestWrapFun())
                    .compose(SchedulersTransformer())
                    .subscribe(subscriber)
        } else if (param.type == 1) {//添加项目负责人
            service.searchLawyer(
                    if (keyword.isEmpty()) {//无搜索
                        if (StoredUserSources.isSupper()) {
                            2//索引合作律所和本律所律师
                        } else {
                            3//索引合作律所律师
                        }
                    } else {//搜索
                        2
                    },
                    keyword = keyword,
                    lawFirmId = SessionProvider.get().lawFirmId,
                    organizationId = SessionProvider.get().organizationId
            )
                    .retryWhen(RetryFilterFun())
                    .map(HttpBodyFun())
                    .map(ApiRequestWrapFun())
                    .compose(SchedulersTransformer())
                    .subscribe(subscriber)
        } else if (param.type == 7 || param.type == 10) {//添加项目参与人,联系人
            // isNotBlank is used instead, so a keyword of "  " takes the no-search path: with
            // isSupper() false it sends 3, where type 1 would send 2.
            val type = if (keyword.isNotBlank()) {//搜索
                // A non-blank keyword accepted by StringUtils.checkAllPhone sends type 1, and any
                // other non-blank keyword sends 2.
                if (StringUtils.checkAllPhone(keyword)) {
                    1
                } else {
                    2
                }
            } else {//无搜索
                if (StoredUserSources.isSupper()) {
                    2//索引合作律所和本律所律师
                } else {
                    3//索引合作律所律师
                }
            }
            service.searchLawyer(
                    type,
                    keyword = keyword,
                    lawFirmId = SessionProvider.get().lawFirmId,
                    organizationId = SessionProvider.get().organizationId
            )
                    .retryWhen(RetryFilterFun())
                    .map(HttpBodyFun())
                    .map(ApiRequestWrapFun())
                    .compose(SchedulersTransformer())
                    .subscribe(subscriber)
        } else if (param.type == 9) {//添加预约项目参与人
            // Uses only param.projectId, so the keyword and the session ids have no effect for
            // type 9.
            service.loadProjectMember(param.projectId)
                    .retryWhen(RetryFilterFun())
                    .map(HttpBodyFun())
                    .map(ApiRequestWrapFun())
                    .compose(SchedulersTransformer())
                    .subscribe(subscriber)
        }
    }

}
