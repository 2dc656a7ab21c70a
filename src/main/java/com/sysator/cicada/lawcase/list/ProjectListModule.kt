/*
 * Runs the network requests behind the project list and sends each result to the caller's
 * subscriber. Every method builds one Flowable chain: a service call, then retryWhen with
 * RetryFilterFun, then map steps that turn the response into the subscriber's type, then
 * SchedulersTransformer, then subscribe. Results and errors reach the subscriber the caller passes
 * in, and nothing is returned. The list request alone does more: it caches page one locally and
 * makes a second request for case types before it emits.
 */
package com.sysator.cicada.lawcase.list

import com.google.gson.GsonBuilder
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.BusinessCategory
import com.sysator.cicada.bean.ListResponse
import com.sysator.cicada.bean.ProjectBean
import com.sysator.cicada.bean.ProjectFilterBean
import com.sysator.cicada.bean.ProjectVersionGuidanceBean
import com.sysator.cicada.cooperate.net.NetRequestFactory
import com.sysator.cicada.http.ApiRequestWrapFun
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.HttpCodeBooleanFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.lawcase.filter.CaseFilter
import com.sysator.cicada.service.ProjectService
import com.sysator.cicada.service.ToolsService
import com.sysator.cicada.utils.ProjectCreateUtil
import com.sysator.cicada.utils.ResponseSQLite
import io.reactivex.Flowable
import io.reactivex.subscribers.DisposableSubscriber

class ProjectListModule : ProjectListContract.Module {
    /**
     * Created once per module instance and shared by every call below; toolsService is used only
     * inside the list chain to load case types.
     */
    private val projectService: ProjectService = ServiceFactory.create(ProjectService::class.java)
    private val toolsService: ToolsService = ServiceFactory.create(ToolsService::class.java)

    /**
     * Every page load makes two requests in a row. For example, with filter.page == 1 the page is
     * cached before the case types are fetched, while with page == 2 it goes straight to the case
     * types.
     */
    override fun getLawCaseList(filter: CaseFilter, subscriber: DisposableSubscriber<ListResponse<ProjectBean>>) {
        projectService.getProjectList(filter)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .map {
                    caseBeanListResponse ->
                run {
                    // Cache the first page keyed by the filter
                    if (filter.page==1) {
                        // The page is turned into JSON with a default Gson and saved under
                        // filter.toString(), so two filters share a cache entry only if their
                        // string forms match.
                        val s = GsonBuilder().create().toJson(caseBeanListResponse)
                        ResponseSQLite.getInstance().save(s,filter.toString())
                    }
                    return@map caseBeanListResponse
                }
            }
            .flatMap { listResponse ->
                // Fill in each project's scope type from the case types, defaulting to 2
                toolsService.loadCaseType()
                    .map(HttpBodyFun())
                    .map { t ->
                        for (caseBean in listResponse.results) {
                            // Finds the case type in t that matches this project's projectScope;
                            // when no match is found, the null result makes the scope type fall
                            // back to 2.
                            val projectBean = ProjectCreateUtil.findProjectCreateBean(
                                caseBean.projectScope,
                                t
                            )
                            caseBean.projectScopeType = projectBean?.type ?: 2
                        }
                        // The list is emitted once loadCaseType answers, with scope types set.
                        // Its errors reach subscriber.
                        listResponse
                    }
            }
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun getFilter(subscriber: DisposableSubscriber<ProjectFilterBean>) {
        projectService.getFilter()
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    /**
     * When favorite is true, the project is starred by sending the id in a map under "project_id";
     * when it is false, it is unstarred by passing the id directly. Either way the subscriber gets
     * a Boolean from HttpCodeBooleanFun rather than a response body.
     */
    override fun starProject(projectId: String,favorite:Boolean,subscriber: DisposableSubscriber<Boolean>) {
        if(favorite){
            val map = hashMapOf<String, Any>()
            map["project_id"] = projectId
            projectService.starProject(map)
                .retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
        }else{
            projectService.unstarProject(projectId)
                .retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
        }
    }

    override fun getModelPrompt(subscriber: DisposableSubscriber<ProjectVersionGuidanceBean>) {
        projectService.getModelPrompt()
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    /**
     * As with starring, the server's answer is reduced to a Boolean by HttpCodeBooleanFun, and the
     * saved guidance is not returned.
     */
    override fun setModelPrompt(guidanceBean:ProjectVersionGuidanceBean,subscriber: DisposableSubscriber<Boolean>) {
        projectService.putModelPrompt(guidanceBean)
            .retryWhen(RetryFilterFun())
            .map(HttpCodeBooleanFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    /**
     * ApiRequestWrapFun maps a second time after HttpBodyFun to give the List the subscriber
     * expects.
     */
    override fun loadBusinessCategory(subscriber: DisposableSubscriber<List<BusinessCategory>>) {
        projectService.loadBusinessCategory()
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .map(ApiRequestWrapFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    /**
     * Unlike the other methods, this one gets its service from NetRequestFactory on each call
     * instead of a field, and it takes a DisposableSubscriberAdapter.
     */
    override fun checkSpecialExeist(subscriber: DisposableSubscriberAdapter<ArrayList<ProjectBean>>) {
        NetRequestFactory.createCooperateAdapterService()
            .checkSpecialExist()
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .map(ApiRequestWrapFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }
}
