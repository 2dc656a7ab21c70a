/*
 * Builds the task center's network requests and delivers their results to subscribers that the
 * caller supplies. refreshTask and setTaskComplete use one lazily created cooperate project
 * service. Each chain applies retryWhen with RetryFilterFun, maps with HttpBodyFun, composes
 * SchedulersTransformer and then subscribes the given subscriber. loadProjectFilterItem chains two
 * requests: it waits for the project type list, then runs a lawyer search, and only after that
 * builds the filter lists.
 */
package com.sysator.cicada.task.center

import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.bean.PageTaskResponse
import com.sysator.cicada.bean.ProjectCreateBean
import com.sysator.cicada.bean.SelectedNormalFilter
import com.sysator.cicada.bean.TaskVO
import com.sysator.cicada.cooperate.entity.ProjectFilter
import com.sysator.cicada.cooperate.net.NetRequestFactory
import com.sysator.cicada.cooperate.net.ProjectTypeRepo
import com.sysator.cicada.http.ApiRequestWrapFun
import com.sysator.cicada.http.ApiResponse
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.service.CoopProjectService
import io.reactivex.Flowable

class TaskCenterModule : TaskCenterContract.Module {

    /**
     * Created on first use and then reused, so building the module creates no service.
     */
    private val coopProjectService: CoopProjectService by lazy {
        NetRequestFactory.createCooperateProjectService()
    }

    override fun refreshTask(taskReqVO: TaskReqVO, subscriber: DisposableSubscriberAdapter<ApiResponse<PageTaskResponse<TaskVO>>>) {

        // Each TaskReqVO field goes in under its own key, and unset nullable fields go in as null
        // values. With the defaults the map carries current 1, size 20 and scope 0.
        coopProjectService.getTaskList(hashMapOf<String, Any?>(
                Pair("current", taskReqVO.current),
                Pair("endL", taskReqVO.endL),
                Pair("endR", taskReqVO.endR),
                Pair("projectType", taskReqVO.projectType),
                Pair("scope", taskReqVO.scope),
                Pair("searchValue", taskReqVO.searchValue),
                Pair("size", taskReqVO.size),
                Pair("startL", taskReqVO.startL),
                Pair("startR", taskReqVO.startR)
        ))
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun setTaskComplete(taskId: String, projectId: String, taskStatus: Int?, subscriber: DisposableSubscriberAdapter<ApiResponse<Any>>) {

        coopProjectService.setTaskComplete(taskId,projectId,taskStatus)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    /*
    *  加载下拉筛选数据
    * */
    override fun loadProjectFilterItem(filter: ProjectFilter?, subscriber: DisposableSubscriberAdapter<ArrayList<ArrayList<SelectedNormalFilter>>>) {
        // The search starts inside onNext, so it runs once for each type list the repository emits
        // and never runs if no list arrives.
        ProjectTypeRepo.loadProjectTypeList(object : DisposableSubscriberAdapter<ArrayList<ProjectCreateBean>>(null){
            override fun onNext(t: ArrayList<ProjectCreateBean>?) {
                NetRequestFactory.createCooperateProjectService().searchLawyer(2, 2, "", SessionProvider.get().getLawFirmId(),
                        SessionProvider.get().getOrganizationId())
                        .retryWhen(RetryFilterFun())
                        .map(HttpBodyFun())
                        .map(ApiRequestWrapFun())
                        .flatMap {

                            // The lists are built inside flatMap, so they are emitted only after
                            // the lawyer search chain emits. An error from that chain reaches
                            // subscriber instead of the lists.
                            val arr = ArrayList<ArrayList<SelectedNormalFilter>>()

                            val arrTypeList = ArrayList<SelectedNormalFilter>()
                            // Index 0 holds the type options, with the id "0" entry first. A null
                            // type list leaves only that entry.
                            arrTypeList.add(SelectedNormalFilter("0", "全部"))
                            // toString turns a null id or name into the text "null" rather than
                            // skipping the type.
                            t?.forEach { arrTypeList.add(SelectedNormalFilter(it.id.toString(), it.name.toString())) }
                            arr.add(arrTypeList)

                            // Index 1 holds two fixed options with ids "0" and "1", so the caller
                            // always gets two lists.
                            val arrRoleList = ArrayList<SelectedNormalFilter>()
                            arrRoleList.add(SelectedNormalFilter("0",""))
                            arrRoleList.add(SelectedNormalFilter("1",""))
                            arr.add(arrRoleList)

                            Flowable.just(arr)
                        }
                        .compose(SchedulersTransformer())
                        .subscribe(subscriber)
            }
        })
    }

}
