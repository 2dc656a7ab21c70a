/*
 * Retrofit endpoints for cooperation projects: members, visible project lists, not-upgraded
 * projects, stage tasks and task creation. Four of the six calls return the body directly. Only
 * the not-upgraded list and the project-api call wrap it in ApiResponse, so callers unwrap
 * differently per method. Each call is a Flowable that performs the request when subscribed.
 */
package com.sysator.cicada.service

import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.bean.ProjectBean
import com.sysator.cicada.cooperate.entity.AdapterSimpleTaskResponse
import com.sysator.cicada.http.ApiResponse
import io.reactivex.Flowable
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * loadUserProject's Kotlin defaults send source 2 and the int flags as 0 unless overridden.
 * is_finance is sent as false by default. A null project_scope is left out of the URL by Retrofit.
 */
interface CoopAdapterService {

    /**
     * 查询协作项目中成员
     */
    @GET("/adapter/case/taskmembers")
    fun loadProjectMember(@Query("project_id") projectId: String?): Flowable<Response<List<MemberBean>>>

    /**
     * 获取登录人可查看的项目列表
     */
    @GET("/adapter/case/prolist_page_simple")
    fun loadUserProject(
        @Query(value = "home_task") needCheckTaskPermission: Int = 0,
        @Query(value = "is_all") allProjectFlag: Int = 0,
        @Query(value = "is_local") cooperateFlag: Int = 0,
        @Query(value = "search_key") searchKey: String,
        @Query(value = "source") source: Int = 2,
        @Query(value = "project_scope") projectScope: String? = null,
        @Query(value = "is_finance") filterPreCreate: Boolean = false
    ): Flowable<Response<ArrayList<ProjectBean>>>

    /**
     * 获取登录人未升级的协作项目列表
     */
    @GET("/adapter/case/not_upgrade_co_project_list")
    fun loadUserNoUpgradeProject(): Flowable<Response<ApiResponse<ArrayList<ProjectBean>>>>

    /**
     * 查询项目阶段任务列表
     */
    @GET("/adapter/case/pro/stage_task/list")
    fun loadProjectStageTaskList(@Query("project_id") project_id: String): Flowable<Response<ArrayList<AdapterSimpleTaskResponse>>>

    /**
     * 新建阶段任务
     */
    @POST("/adapter/case/stage/task/detail")
    fun addTaskAdapted(@Body param: HashMap<String, Any>): Flowable<Response<String>>

    /**
     * Takes no parameters and reads from a project-api path rather than the adapter paths.
     */
    @GET("/project-api/project/getCoopProjectList")
    fun checkSpecialExist(): Flowable<Response<ApiResponse<ArrayList<ProjectBean>>>>
}
