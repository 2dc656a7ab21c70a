/*
 * Builds the data behind a project tab. It fetches the custom project groups, assembles the option
 * lists for the filter panel and creates a new group. Each operation is an Rx Flowable chain that
 * retries through RetryFilterFun, unwraps the HTTP body and switches threads with
 * SchedulersTransformer. The result goes to a subscriber supplied by the caller. Loading the
 * filters is nested: the project types arrive first, then a lawyer search runs, and its flatMap
 * builds every list, starting a separate group fetch along the way.
 */
package com.sysator.cicada.cooperate.activity.projecttab

import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.bean.ProjectBean
import com.sysator.cicada.bean.ProjectCreateBean
import com.sysator.cicada.bean.SelectedNormalFilter
import com.sysator.cicada.cooperate.entity.ProjectFilter
import com.sysator.cicada.cooperate.entity.ProjectGroupInfo
import com.sysator.cicada.cooperate.net.NetRequestFactory
import com.sysator.cicada.cooperate.net.ProjectTypeRepo
import com.sysator.cicada.http.ApiRequestWrapFun
import com.sysator.cicada.http.ApiResponse
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.CoopProjectService
import com.sysator.cicada.service.ProjectService

import io.reactivex.Flowable

class ProjectTabModel : ProjectTabContract.Model {

    /**
     * Service shared by the group fetch, the filter build and group creation.
     */
    val coopProjectService: CoopProjectService by lazy {
        NetRequestFactory.createCooperateProjectService()
    }

    private val projectService: ProjectService by lazy {
        ServiceFactory.create(ProjectService::class.java)
    }


    override fun fetchCustomGroup(searchVal: String?, subscriber: DisposableSubscriberAdapter<Triple<ArrayList<ProjectGroupInfo>, Boolean, ArrayList<ProjectBean>?>>) {
        coopProjectService.fetchProjectGroup(searchVal)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .map(ApiRequestWrapFun())
            .flatMap {
                // Wraps the group list in a Triple with false and no project list; the presenter
                // replaces that null third value with an empty list.
                Flowable.just(Triple<ArrayList<ProjectGroupInfo>, Boolean, ArrayList<ProjectBean>?>(it, false, null))
            }
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun loadProjectFilterItem(filter: ProjectFilter?, subscriber: DisposableSubscriberAdapter<ArrayList<ArrayList<SelectedNormalFilter>>>) {
        // The caller's subscriber is only subscribed inside this onNext, so if the type list never
        // arrives the caller gets no filter result.
        ProjectTypeRepo.loadProjectTypeList(object : DisposableSubscriberAdapter<ArrayList<ProjectCreateBean>>(null) {
            override fun onNext(t: ArrayList<ProjectCreateBean>?) {
                // Creates a new service here instead of using the lazy field. The lawyer list it
                // returns (st) feeds only the user filter below.
                NetRequestFactory.createCooperateProjectService().searchLawyer(2, 2, "", SessionProvider.get().lawFirmId, SessionProvider.get().organizationId)
                    .retryWhen(RetryFilterFun())
                    .map(HttpBodyFun())
                    .map(ApiRequestWrapFun())
                    .flatMap { st ->
                        val result = ArrayList<ArrayList<SelectedNormalFilter>>()

                        // First list: a "0" entry for everything, then one entry per project type,
                        // using its id and name as strings.
                        val allItem = ArrayList<SelectedNormalFilter>()
                        allItem.add(SelectedNormalFilter("0", "全部"))
                        t?.forEach {
                            val id = it.id.toString()
                            val name = it.name.toString()
                            allItem.add(SelectedNormalFilter(id, name))
                        }
                        result.add(allItem)

                        val group = ArrayList<SelectedNormalFilter>()
                        // The "0" entry starts out selected; at most a matching group is added
                        // after it.
                        group.add(SelectedNormalFilter("0", "全部", selected = true))

                        // This group fetch is a separate subscription whose errors are ignored,
                        // and it is not part of the returned stream.
                        coopProjectService.fetchProjectGroup(null)
                            .map(HttpBodyFun())
                            .map(ApiRequestWrapFun())
                            .retryWhen(RetryFilterFun())
                            .subscribe({ tt ->
                                tt.forEach {
                                    // Only the group whose groupId equals filter.groupId is added,
                                    // already selected; with no filter or no groupId the list
                                    // keeps only the default entry.
                                    if (filter?.groupId != null && filter.groupId == it.groupId) {
                                        group.add(SelectedNormalFilter(it.groupId, it.groupName, selected = true))
                                    }
                                }
                            }, { })
                        result.add(group)
                        // Fixed priority options with ids "0" to "3".
                        val priorityFilter = ArrayList<SelectedNormalFilter>()
                        priorityFilter.add(SelectedNormalFilter("0", "全部"))
                        priorityFilter.add(SelectedNormalFilter("1", "普通"))
                        priorityFilter.add(SelectedNormalFilter("2", "紧急"))
                        priorityFilter.add(SelectedNormalFilter("3", "非常紧急"))
                        result.add(priorityFilter)
                        // Fixed cooperation options with ids "0" to "2".
                        val cooperateFilter = ArrayList<SelectedNormalFilter>()
                        cooperateFilter.add(SelectedNormalFilter("0", "全部"))
                        cooperateFilter.add(SelectedNormalFilter("1", "合作"))
                        cooperateFilter.add(SelectedNormalFilter("2", "非合作"))
                        result.add(cooperateFilter)

                        // Fixed time-range options with ids "0" to "4".
                        val timeFilter = ArrayList<SelectedNormalFilter>()
                        timeFilter.add(SelectedNormalFilter("0", "全部"))
                        timeFilter.add(SelectedNormalFilter("1", "今天"))
                        timeFilter.add(SelectedNormalFilter("2", "昨天"))
                        timeFilter.add(SelectedNormalFilter("3", "最近7天"))
                        timeFilter.add(SelectedNormalFilter("4", "最近1月"))
                        result.add(timeFilter)

                        val userFilter = ArrayList<SelectedNormalFilter>()
                        userFilter.add(SelectedNormalFilter("0", "全部", selected = true))
                        st.forEach {
                            // Keeps only the lawyer whose id, read as a Long, equals filter.userId
                            // and who has a non-empty username. For example, filter.userId 15 and
                            // a lawyer with id "15" adds a selected "15" entry. A non-numeric id
                            // makes toLong throw, which ends the stream with an error.
                            if (it.id.isNotEmpty() && !it.username.isNullOrEmpty() && filter?.userId != null && filter.userId == it.id.toLong()) {
                                userFilter.add(SelectedNormalFilter(it.id, it.username!!, selected = true))
                            }
                        }
                        result.add(userFilter)
                        val onlyFollowFilter = ArrayList<SelectedNormalFilter>()
                        // Holds a single "0" option and no "all" entry.
                        onlyFollowFilter.add(SelectedNormalFilter("0", "仅看关注"))
                        result.add(onlyFollowFilter)

                        // Emits the lists in this fixed order: types, groups, priority,
                        // cooperation, time, user, follow-only. Callers index them by position.
                        Flowable.just(result)
                    }
                    .compose(SchedulersTransformer())
                    .subscribe(subscriber)
            }
        })
    }

    override fun addNewGroup(name: String, subscriberAdapter: DisposableSubscriberAdapter<ApiResponse<String>>) {
        // Sends the group name with a fixed icon. Only HttpBodyFun is applied, so the subscriber
        // gets the raw ApiResponse and must check its code itself.
        coopProjectService.addNewGroup(hashMapOf("groupName" to name, "icon" to "fc-icon-chixushengji"))
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriberAdapter)
    }
}
