/*
 * Loads the user's projects for a scope and search keyword, then tags each project with a scope
 * type taken from a second request before passing the list to the caller's subscriber. The project
 * request is retried and unwrapped, then flat-mapped into the case-type request. If that second
 * request fails, the same list is emitted without those types set, so results still appear.
 */
package com.sysator.cicada.tools.finance.project.select

import com.sysator.cicada.bean.ProjectBean
import com.sysator.cicada.cooperate.net.NetRequestFactory
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ToolsService
import com.sysator.cicada.utils.ProjectCreateUtil
import io.reactivex.Flowable
import io.reactivex.subscribers.DisposableSubscriber

class SelectModule: SelectContract.Module {

    private val toolsService = ServiceFactory.create(ToolsService::class.java)

    override fun onLoadProjects(scope: String, keyword: String, subscriber: DisposableSubscriber<ArrayList<ProjectBean>>) {
        // Scope "0" is the all-scopes entry the presenter puts first in its filter, so it is sent
        // as null instead of as a literal scope.
        val scope = if (scope == "0") null else scope
        NetRequestFactory.createCooperateAdapterService().loadUserProject(projectScope = scope, searchKey = keyword)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .flatMap { list ->
                //获取项目的业务类型
                toolsService.loadCaseType().map(HttpBodyFun())
                    .map {
                        // Items are changed in place, and a project whose scope finds no match in
                        // the case-type list gets type 2.
                        list.forEach { item ->
                            //匹配业务范围类型
                            item.projectScopeType = ProjectCreateUtil.findProjectCreateBean(item.projectScope, it)?.type ?: 2
                        }
                        list
                    }
                    .onErrorReturnItem(list)
            }
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }
}
