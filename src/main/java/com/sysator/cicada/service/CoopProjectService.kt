/*
 * Declares the HTTP endpoints the app uses for collaborative projects. These cover project details
 * and lifecycle, stages, tasks and check items, comments, work timing, files, approvals, conflict
 * checks and finance records. The interface holds no state or logic: Retrofit maps each method's
 * arguments onto path segments, query strings, form fields or a serialized body, and each method
 * returns a Flowable of the raw Response. Apart from checkProjectUpgrade and
 * checkCooperateUpdateStatus, every response body is wrapped in ApiResponse, so callers check both
 * the HTTP status and the ApiResponse. Paths that start with a slash resolve from the host root,
 * while those without one resolve relative to the base URL. Finance items follow a shared cycle: a
 * list load, a detail load, then create, edit, withdraw, urge and delete calls keyed by the item
 * id and the project id.
 */
package com.sysator.cicada.service

import com.sysator.cicada.bean.CaseSourceStatisticsVO
import com.sysator.cicada.bean.CustomerCountVO
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.bean.PageTaskResponse
import com.sysator.cicada.bean.ProjectCountVO
import com.sysator.cicada.bean.TaskVO
import com.sysator.cicada.bean.TemplateListResponse
import com.sysator.cicada.cooperate.entity.ApprovalDetail
import com.sysator.cicada.cooperate.entity.ApprovalDetailV2
import com.sysator.cicada.cooperate.entity.ApprovalRecordsResponse
import com.sysator.cicada.cooperate.entity.ApprovalSwitchInfo
import com.sysator.cicada.cooperate.entity.CaseInfoTableResponse
import com.sysator.cicada.cooperate.entity.CheckConflictRequest
import com.sysator.cicada.cooperate.entity.CooperateUpgradeStatus
import com.sysator.cicada.cooperate.entity.EditFinanceContractBean
import com.sysator.cicada.cooperate.entity.EditFinanceIncomeBean
import com.sysator.cicada.cooperate.entity.EditFinanceInvoiceBean
import com.sysator.cicada.cooperate.entity.EditFinancePayBean
import com.sysator.cicada.cooperate.entity.EditFinanceStampBean
import com.sysator.cicada.cooperate.entity.EditProjectCustomerRequest
import com.sysator.cicada.cooperate.entity.EditTimeBean
import com.sysator.cicada.cooperate.entity.ExecuteRecord
import com.sysator.cicada.cooperate.entity.FileUploadToken
import com.sysator.cicada.cooperate.entity.FinanceContract
import com.sysator.cicada.cooperate.entity.FinanceContractDetail
import com.sysator.cicada.cooperate.entity.FinanceIncome
import com.sysator.cicada.cooperate.entity.FinanceIncomeDetail
import com.sysator.cicada.cooperate.entity.FinanceInvoice
import com.sysator.cicada.cooperate.entity.FinanceInvoiceDetail
import com.sysator.cicada.cooperate.entity.FinancePay
import com.sysator.cicada.cooperate.entity.FinancePayDetail
import com.sysator.cicada.cooperate.entity.FinanceProjectDetail
import com.sysator.cicada.cooperate.entity.FinanceStamp
import com.sysator.cicada.cooperate.entity.FinanceStampDetail
import com.sysator.cicada.cooperate.entity.GroupStatisticsResponse
import com.sysator.cicada.cooperate.entity.LikeCommentResult
import com.sysator.cicada.cooperate.entity.ProjectConfigBean
import com.sysator.cicada.cooperate.entity.ProjectCreateInfoBean
import com.sysator.cicada.cooperate.entity.ProjectCustomerInfo
import com.sysator.cicada.cooperate.entity.ProjectDetailInfo
import com.sysator.cicada.cooperate.entity.ProjectEditInfoBean
import com.sysator.cicada.cooperate.entity.ProjectFileResponse
import com.sysator.cicada.cooperate.entity.ProjectFilter
import com.sysator.cicada.cooperate.entity.ProjectFinanceOverviewInfo
import com.sysator.cicada.cooperate.entity.ProjectGroupInfo
import com.sysator.cicada.cooperate.entity.ProjectStageBean
import com.sysator.cicada.cooperate.entity.ProjectStageTaskInfo
import com.sysator.cicada.cooperate.entity.ProjectTimeListResponse
import com.sysator.cicada.cooperate.entity.ProjectTimeOverviewInfo
import com.sysator.cicada.cooperate.entity.ProjectUpgradeInfo
import com.sysator.cicada.cooperate.entity.RecordListResponse
import com.sysator.cicada.cooperate.entity.SearchCustomerResponse
import com.sysator.cicada.cooperate.entity.SimpleProjectTypeBean
import com.sysator.cicada.cooperate.entity.TaskCheckItem
import com.sysator.cicada.cooperate.entity.TaskRecord
import com.sysator.cicada.cooperate.entity.TaskShareInfo
import com.sysator.cicada.cooperate.net.ProjectRecordBean
import com.sysator.cicada.http.ApiResponse
import com.sysator.cicada.lawcase.create.conflict.ConflictBean
import com.sysator.cicada.time.CurrentTimeBean
import com.sysator.cicada.time.details.TimeDetailsBean
import com.sysator.cicada.tools.finance.single.SingleItemBean

import io.reactivex.Flowable

import java.util.ArrayList
import java.util.HashMap

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit builds the implementation of this interface at runtime by reading the annotations, so
 * every caller goes through an instance produced by the app's Retrofit setup rather than a
 * hand-written class. Because the declared type is Response rather than the bare body, a
 * non-success HTTP status reaches the caller as a value to inspect instead of being unwrapped
 * automatically. With the usual RxJava call adapter, the request is only sent when the Flowable is
 * subscribed.
 */
interface CoopProjectService {

    /**
     * Both this endpoint and the next fill the {id} segment with the project id, so an empty or
     * malformed id still produces a request and only the server rejects it.
     */
    @GET("/project-api/project/{id}/getProjectCase")
    fun loadCaseInfomationTable(@Path("id") projectId: String): Flowable<Response<ApiResponse<CaseInfoTableResponse>>>

    /**
     * Returns the same ProjectDetailInfo type that createProject returns, so screens can handle a
     * freshly created project and a fetched one with the same code.
     */
    @GET("/project-api/project/{id}")
    fun fetchProjectDetail(@Path("id") projectId: String): Flowable<Response<ApiResponse<ProjectDetailInfo>>>

    /**
     * The path has no leading slash, so Retrofit resolves it against the base URL including any
     * path that URL carries. The /project-api paths instead replace that path from the host root.
     * The timing endpoints mix both forms: compare timing/control with /timing/manual_add and
     * /timing/category/list.
     */
    @GET("timing/detail")
    fun loadTimeDetail(@Query("timing_id") timeId: String): Flowable<Response<ApiResponse<TimeDetailsBean>>>

    /**
     * The project id goes in the path, and the result is the same MemberBean list type that
     * searchLawyer returns, so member pickers can show project members and search results alike.
     */
    @GET("/project-api/project/{id}/member")
    fun loadProjectMember(@Path("id") projectId: String): Flowable<Response<ApiResponse<ArrayList<MemberBean>>>>

    /**
     * The module list arrives as plain Int values rather than objects, so callers compare these
     * numbers directly against whatever module codes they expect.
     */
    @GET("/project-api/project/{id}/module")
    fun loadProjectModule(@Path("id") projectId: String): Flowable<Response<ApiResponse<ArrayList<Int>>>>

    /**
     * Unlike the member and module loads, which put the project id in the path, this endpoint
     * sends it as the projectId query parameter. The result is a list of String entries.
     */
    @GET("/project-api/firm/getProjectUserAuth")
    fun fetchUserProjectAccess(@Query("projectId") projectId: String): Flowable<Response<ApiResponse<ArrayList<String>>>>

    /**
     * Takes no arguments, so the returned configuration depends only on how the server identifies
     * the caller, not on any project.
     */
    @GET("/project-api/firm/getProjectConfig")
    fun loadProjectConfig(): Flowable<Response<ApiResponse<ProjectConfigBean>>>

    /**
     * Sends no data at all and gets back only a String inside ApiResponse. This differs from
     * createProject, which posts a full ProjectCreateInfoBean and receives ProjectDetailInfo.
     */
    @GET("/project-api/project/init")
    fun initProject(): Flowable<Response<ApiResponse<String>>>

    @GET("/knowledge/template/v2/case")
    fun loadTemplateV2(
        @Query("is_system") isOffical: Int,
        @Query("keyword") keyword: String,
        @Query("page_size") pageSize: Int,
        @Query("page_index") pageIndex: Int,
        @Query("trial_stage_id") stageId: String?,
        @Query("project_category_id") categoryId: String?,
        @Query("project_scope_id") scopeId: String?
    ): Flowable<Response<ApiResponse<TemplateListResponse>>>

    //案例导入信息模板
    @POST("/project-api/project/saveCase")
    fun importInformationTemplate(@Body params: HashMap<String, Any>): Flowable<Response<ApiResponse<Any>>>

    //案例导入阶段模板
    @POST("/project-api/project/importTemplate")
    fun importStageTemplate(@Body params: Map<String, @JvmSuppressWildcards Any?>): Flowable<Response<ApiResponse<Any>>>

    //创建项目
    @POST("/project-api/project/add")
    fun createProject(@Body submitValue: ProjectCreateInfoBean): Flowable<Response<ApiResponse<ProjectDetailInfo>>>

    /**
     * The whole ProjectEditInfoBean is serialized by the configured converter as the body. The
     * response type is Any, so callers learn only success or failure from the status and the
     * ApiResponse wrapper, not the updated project; fetchProjectDetail must be called again to see
     * the new state.
     */
    @POST("/project-api/project/mini/update")
    fun editProject(@Body params: ProjectEditInfoBean): Flowable<Response<ApiResponse<Any>>>

    //添加阶段
    @POST("/project-api/project/stage")
    fun addTaskStage(@Body params: HashMap<String, Any>): Flowable<Response<ApiResponse<String>>>

    //修改阶段
    @POST("/project-api/project/stage/update")
    fun editTaskStage(@Body params: HashMap<String, Any>): Flowable<Response<ApiResponse<Any>>>

    //添加任务
    @POST("/project-api/project/task")
    fun addTask(@Body params: HashMap<String, Any>): Flowable<Response<ApiResponse<String>>>

    // 编辑任务
    @POST("/project-api/project/task/update")
    fun editTask(@Body params: Map<String, @JvmSuppressWildcards Any?>): Flowable<Response<ApiResponse<Any>>>

    //修改负责人
    @POST("/project-api/project/task/updateHeader")
    fun updateChargePerson(@Body params: Map<String, @JvmSuppressWildcards Any?>): Flowable<Response<ApiResponse<Any>>>

    //编辑任务执行人
    @POST("/project-api/project/task/executor/update")
    fun editTaskExecutor(@Body params: Map<String, @JvmSuppressWildcards Any?>): Flowable<Response<ApiResponse<Any>>>

    //切换关注
    @POST("/project-api/project/follow")
    fun changeProjectStarStatus(@Body prarms: HashMap<String, Any>): Flowable<Response<ApiResponse<Any>>>
    
    //删除项目阶段
    @GET("/project-api/project/stage/{stageId}/delete")
    fun deleteTaskStage(@Path("stageId") stageId: String, @Query("projectId") projectId: String): Flowable<Response<ApiResponse<Any>>>

    //删除项目任务
    @GET("/project-api/project/task/{taskId}/delete")
    fun deleteTask(@Path("taskId") taskId: String, @Query("projectId") projectId: String?): Flowable<Response<ApiResponse<Any>>>

    //加载阶段和任务
    @GET("/project-api/project/stage/stageAndTaskList")
    fun loadProjectStage(@Query("projectId") projectId: String): Flowable<Response<ApiResponse<ArrayList<ProjectStageBean>>>>

    /**
     * projectId is nullable. When it is null, Retrofit drops the query parameter and the request
     * identifies the task by its path id alone. The result is a ProjectStageTaskInfo.
     */
    @GET("/project-api/project/task/{taskId}")
    fun loadTaskDetail(@Path("taskId") taskId: String, @Query("projectId") projectId: String?): Flowable<Response<ApiResponse<ProjectStageTaskInfo>>>

    //加载任务记录
    @GET("/project-api/project/{projectId}/getTaskLog")
    fun fetchTaskRecord(@Path("projectId") projectId: String, @Query("taskId") taskId: String): Flowable<Response<ApiResponse<ArrayList<TaskRecord>>>>

    /**
     * Posts the complete TaskCheckItem object as the body. The GET endpoints that follow instead
     * change a single aspect of a check item (delete, status, executor, time) using only its id.
     */
    @POST("/project-api/project/task/check/upsert")
    fun updateCheckItem(@Body checkItem: TaskCheckItem): Flowable<Response<ApiResponse<Any>>>

    @GET("/project-api/project/task/check/{checkId}/delete")
    fun deleteCheckItem(@Path("checkId") checkId: String?, @Query("projectId") projectId: String?): Flowable<Response<ApiResponse<Any>>>

    /**
     * The target status travels as the checkStatus query integer exactly as the caller passes it.
     * The caller therefore decides and sends the new value, rather than the request carrying only
     * the id.
     */
    @GET("/project-api/project/task/check/{checkId}/done")
    fun reverseCheckItemStatus(@Path("checkId") checkId: String?, @Query("projectId") projectId: String?, @Query("checkStatus") checkedStatus: Int): Flowable<Response<ApiResponse<Any>>>

    /**
     * Uses the same check-id-in-path, optional-projectId pattern as the delete call above, but
     * here checkId is non-null, so the compiler enforces the path value Retrofit requires.
     */
    @GET("/project-api/project/task/check/{checkId}/removeHeader")
    fun clearCheckItemExecutor(@Path("checkId") checkId: String, @Query("projectId") projectId: String?): Flowable<Response<ApiResponse<Any>>>

    /**
     * type is forwarded unchanged as an integer query value next to the check id. Which time field
     * it selects is decided by the server, so callers must pass the same codes the server expects.
     */
    @GET("/project-api/project/task/check/{checkId}/removeTime")
    fun clearCheckItemTime(@Path("checkId") checkId: String, @Query("projectId") projectId: String?, @Query("type") type: Int): Flowable<Response<ApiResponse<Any>>>

    /**
     * The task-level counterpart of clearCheckItemTime, with the same type query value. Here
     * projectId is non-null, so the projectId parameter is always present in the URL.
     */
    @GET("/project-api/project/task/{taskId}/removeTime")
    fun clearTaskTime(@Path("taskId") taskId: String, @Query("projectId") projectId: String, @Query("type") type: Int): Flowable<Response<ApiResponse<Any>>>


    /**
     * taskStatus is nullable. When it is null, Retrofit omits the query parameter and only the
     * task id and project id reach the server.
     */
    @GET("/project-api/project/task/{taskId}/done")
    fun setTaskComplete(@Path("taskId") taskId: String, @Query("projectId") projectId: String, @Query("taskStatus") taskStatus: Int?): Flowable<Response<ApiResponse<Any>>>

    //发表评论
    @POST("/project-api/project/task/comment")
    fun sendComment(@Body params: Map<String, @JvmSuppressWildcards Any?>): Flowable<Response<ApiResponse<Any>>>

    /// 加载时间列表
    @GET("timing/cooperate/project_work_hour_list")
    fun loadProjectTimeList(
        @Query("project_id") projectId: String?, @Query("begin_time") beginTime: String, @Query("end_time") endTime: String,
        @Query("work_content") content: String?, @Query("member_id") memberId: String?,
        @Query("time_category") category: String?,
        @Query("page_index") pageIndex: Int, @Query("page_size") pageSize: Int
    ): Flowable<Response<ApiResponse<ProjectTimeListResponse>>>

    /// 加载时间统计
    @GET("timing/cooperate/project_work_hour_overview")
    fun loadProjectTimeOverview(
        @Query("project_id") projectId: String?, @Query("begin_time") beginTime: String, @Query("end_time") endTime: String
    ): Flowable<Response<ApiResponse<ProjectTimeOverviewInfo>>>

    //加载项目类型
    @POST("/project-api/project/getProjectSimple")
    fun loadProjectTypeInfo(@Body params: HashMap<String, Any>): Flowable<Response<ApiResponse<ArrayList<SimpleProjectTypeBean>>>>

    /// 加载项目分组信息
    @FormUrlEncoded
    @POST("/project-api/project/group/list")
    fun fetchProjectGroup(@Field("searchVal") searchVal:String?): Flowable<Response<ApiResponse<ArrayList<ProjectGroupInfo>>>>

    /// 创建新的分组
    @POST("/project-api/project/group/add")
    fun addNewGroup(@Body params: HashMap<String, String>): Flowable<Response<ApiResponse<String>>>

    /// 将指定项目关联到另一个项目
    @POST("/project-api/project/group/link")
    fun linkProject(@Body params: HashMap<String, Any>): Flowable<Response<ApiResponse<Any>>>

    /// 加载工时的用途分类
    @GET("/timing/category/list")
    fun loadProjectTimerCategories(): Flowable<Response<ApiResponse<ArrayList<SingleItemBean>>>>

    /// 继续计时
    @POST("timing/handle")
    fun continueTime(@Body params: HashMap<String, Int>): Flowable<Response<ApiResponse<Any>>>

    /// 开始计时
    @POST("timing/control")
    fun startTime(@Body params: HashMap<String, Int>): Flowable<Response<ApiResponse<Any>>>

    /**
     * Four methods share the relative path timing/control and are told apart only by HTTP verb:
     * POST starts a timer, GET loads the running one, PUT adds a stopwatch entry and DELETE
     * cancels. The cancel call therefore carries its only input, client_type, in the query string
     * rather than a body.
     */
    @DELETE("timing/control")
    fun cancelTime(@Query("client_type") clientType: Int): Flowable<Response<ApiResponse<Any>>>

    /**
     * Takes no arguments and reads the caller's current timer as a CurrentTimeBean through the GET
     * form of timing/control.
     */
    @GET("timing/control")
    fun loadExistTime(): Flowable<Response<ApiResponse<CurrentTimeBean>>>

    /// 添加码表计时
    @PUT("timing/control")
    fun addWorkTimer(@Body editTime: EditTimeBean): Flowable<Response<ApiResponse<Any>>>

    /// 手动添加时间
    @POST("/timing/manual_add")
    fun saveTimeManual(@Body editTime: Map<String, @JvmSuppressWildcards Any?>): Flowable<Response<ApiResponse<Any>>>

    /// 编辑时间
    @PUT("timing/operation")
    fun editTime(@Body editTime: EditTimeBean): Flowable<Response<ApiResponse<Any>>>

    /// 删除时间
    @POST("timing/operation")
    fun deleteTime(@Body params: HashMap<String, Any>): Flowable<Response<ApiResponse<Boolean>>>

    /// 分页加载项目列表
    @POST("/project-api/project/page")
    fun loadProjectList(@Body filter: ProjectFilter): Flowable<Response<ApiResponse<RecordListResponse>>>

    /// 加载关联项目信息
    @POST("/project-api/project/group/{groupId}/linkList")
    fun loadSimpleLinkedProject(@Path("groupId") groupId:String): Flowable<Response<ApiResponse<ArrayList<ProjectRecordBean>>>>

    ///激活项目
    @POST("project-api/project/activate")
    fun activeProject(@Body params: Map<String, @JvmSuppressWildcards Any?>): Flowable<Response<ApiResponse<Any>>>

    ///项目归档
    @POST("project-api/project/archive")
    fun archiveProject(@Body params: Map<String, @JvmSuppressWildcards Any?>): Flowable<Response<ApiResponse<Any>>>

    ////项目无效
    @POST("project-api/project/invalid")
    fun invalidProject(@Body params: Map<String, @JvmSuppressWildcards Any?>): Flowable<Response<ApiResponse<Any>>>

    /// 项目终止
    @POST("project-api/project/stop")
    fun stopProject(@Body params: Map<String, @JvmSuppressWildcards Any?>): Flowable<Response<ApiResponse<Any>>>

    ///删除评论

    @GET("/project-api/project/task/comment/{commentId}/delete")
    fun deleteComment(@Path("commentId") commentId: String?, @Query("projectId") projectId: String?): Flowable<Response<ApiResponse<Any>>>

    ///评论点赞

    @GET("/project-api/project/task/comment/{commentId}/like")
    fun likeComment(@Path("commentId") commentId: String?, @Query("projectId") projectId: String?): Flowable<Response<ApiResponse<LikeCommentResult>>>
    

    ///检查项目升级状态
    @GET("/adapter/case/upgrade_status")
    fun checkProjectUpgrade(@Query("project_id") projectId: String): Flowable<Response<ProjectUpgradeInfo>>


    ///预创建项目
    @POST("/project-api/project/advanceCreate")
    fun submitPreCreateProject(@Body params: Map<String, @JvmSuppressWildcards Any?>): Flowable<Response<ApiResponse<Any>>>

    ///删除预创建项目
    @GET("/project-api/project/deleteAdvanceProject/{id}")
    fun deletePreCreateProject(@Path("id") projectId: String): Flowable<Response<ApiResponse<Any>>>

    ///判断是否个人升级


    @GET("/user/upgrade")
    fun checkCooperateUpdateStatus(): Flowable<Response<CooperateUpgradeStatus>>

    ///任务文件关联
    @POST("/project-api/project/task/file/link")
    fun linkTaskFile(@Body apply: Map<String, @JvmSuppressWildcards Any?>): Flowable<Response<ApiResponse<Any>>>
        ///任务文件解除关联
    @POST("/project-api/project/task/file/unlink")
    fun removeFileLink(@Body param: Map<String, @JvmSuppressWildcards Any?>): Flowable<Response<ApiResponse<Any>>>

    /// 获取项目趋势
    @GET("/project-api/project/{projectId}/getProjectLog")
    fun loadProjectTrend(@Path("projectId") projectId: String, @Query("lastId") lastId: String?, @Query("userId") userId:String): Flowable<Response<ApiResponse<ArrayList<TaskRecord>>>>
        
    /// 获取项目审批记录
    @GET("/project-api/project/{projectId}/getApprovalLog")
    fun loadProjectApprovalRecord(@Path("projectId") projectId: String?, @Query("lastId") lastId: String?): Flowable<Response<ApiResponse<ArrayList<TaskRecord>>>>

    ///项目编号修改
    @POST("/project-api/project/updateProjectSn")
    fun changeProjectNumber(@Body apply: Map<String, @JvmSuppressWildcards Any?>): Flowable<Response<ApiResponse<Any>>>



    @POST("/project-api/task/list")
    fun getTaskList(@Body body: HashMap<String, Any?>): Flowable<Response<ApiResponse<PageTaskResponse<TaskVO>>>>

    /**
     * Takes no arguments and returns a ProjectCountVO under the /project-api root.
     */
    @GET("/project-api/project/count")
    fun getProjectCount(): Flowable<Response<ApiResponse<ProjectCountVO>>>

    /**
     * Takes no arguments, like getProjectCount, but is served under /statistics rather than
     * /project-api.
     */
    @GET("/statistics/user/customer")
    fun getCustomerCount(): Flowable<Response<ApiResponse<CustomerCountVO>>>

    ///搜索客户
    @GET("/customer_manage/getCustomerListByPage")
    fun searchCustomer(
        @Query("keyword") keyword: String,
        @Query("page_index") pageIndex: Int,
        @Query("page_size") pageSize: Int
    ): Flowable<Response<ApiResponse<SearchCustomerResponse>>>

    ///搜索律师
    @GET("/user/searchUsers")
    fun searchLawyer(
        @Query("searchRange") searchRange: Int,
        @Query("searchType") searchType: Int = 2,
        @Query("keyword") keyword: String,
        @Query("lawfirmID") lawFirmId: String?,
        @Query("orgID") organizationId: String?
    ): Flowable<Response<ApiResponse<ArrayList<MemberBean>>>>

    @POST("examine/approve/v2/operateEvent")
    fun changeApprovalState(@Body params: Map<String, @JvmSuppressWildcards Any?>): Flowable<Response<ApiResponse<Any>>>

    /// 获取项目操作审批记录v2
    @POST("examine/approve/v2/getEventList")
    fun loadApprovalRecordV2(@Body params: Map<String, @JvmSuppressWildcards Any?>): Flowable<Response<ApiResponse<ApprovalRecordsResponse>>>

    ///提交项目修改顾客信息
    @POST("/project-api/project/updateCustomer")
    fun editProjectCustomer(@Body request: EditProjectCustomerRequest): Flowable<Response<ApiResponse<Any>>>

    /// 获取项目修改审批流详情v2
    @POST("examine/approve/v2/getEventDetail")
    fun loadApprovalEventDetail(@Body params: HashMap<String, Any>): Flowable<Response<ApiResponse<ApprovalDetailV2>>>


    /// 加载项目客户信息
    @GET("/project-api/project/{projectId}/getCustomer")
    fun loadProjectCustomerInfo(@Path("projectId") projectId: String?): Flowable<Response<ApiResponse<ProjectCustomerInfo>>>

    ///获取案源统计
    @GET("/caseSource/getCaseSourceStatistics")
    fun getCaseSourceStatistics(): Flowable<Response<ApiResponse<CaseSourceStatisticsVO>>>


    /**
     * 获取分组统计信息
     */
    @GET("/project-api/project/projectGroupStatistics")
    fun loadGroupStatistics(@Query("groupId") groupId: String?): Flowable<Response<ApiResponse<GroupStatisticsResponse>>>

    /**
     * 获取分享任务链接
     */
    @POST("/project-api/project/task/share")
    fun fetchTaskShareUrl(@Body params: Map<String, @JvmSuppressWildcards Any?>): Flowable<Response<ApiResponse<TaskShareInfo>>>

    ///获取冲突列表
    @POST("conflict/project/v2/getConflictInfo")
    fun checkConflict(@Body checkConflictRequest: CheckConflictRequest): Flowable<Response<ApiResponse<ConflictBean>>>


    ///获取项目对应的冲突检查
    @POST("conflict/project/v2/getConflictInfoByProjectId")
    fun checkConflictByProjectId(@Body params: Map<String, @JvmSuppressWildcards Any?>): Flowable<Response<ApiResponse<ConflictBean>>>


    /**
     * 获取项目内文件或文件夹列表
     */
    @GET("/project-api/project/file/child")
    fun fetchProjectFiles(
        @Query("projectId") projectId: String?,
        @Query("pid") selectedFolderId: String?,
        @Query("name") keyword: String? = null
    ): Flowable<Response<ApiResponse<ProjectFileResponse>>>

    /**
     * 获取文件上传Token
     */
    @POST("/project-api/project/file/upload/policy")
    fun getFileUploadToken(@Body params: Map<String, @JvmSuppressWildcards Any?>): Flowable<Response<ApiResponse<FileUploadToken>>>


    /**
     * 创建新的项目文件夹
     */
    @GET("/project-api/project/file/createFolder")
    fun addNewFolder(
        @Query("projectId") projectId: String?,
        @Query("pid") pid: String?,
        @Query("folderName") folderName: String?
    ): Flowable<Response<ApiResponse<Any>>>

    /**
     * 获取文件分享链接
     *
     * @param projectId 项目Id
     * @param fileId    文件Id
     * @param access 访问码
     * @param days 有效时间（单位天）
     */
    @GET("/project-api/project/file/share")
    fun getFileShareUrl(
        @Query("access") access: Int = 1,
        @Query("days") days: Int = 7,
        @Query("fileId") fileId: String?,
        @Query("projectId") projectId: String?
    ): Flowable<Response<ApiResponse<TaskShareInfo>>>

    /**
     * The file id is a nullable query value, so null drops the parameter entirely rather than
     * sending an empty one. The preview address comes back as a bare String inside ApiResponse,
     * not as the TaskShareInfo that the share endpoints return.
     */
    @GET("/project-api/project/file/viewUrl")
    fun getFilePreviewUrl(
        @Query("fileId") id: String?,
    ): Flowable<Response<ApiResponse<String>>>


    /**
     * 删除文件
     */
    @POST("/project-api/project/file/delete")
    fun deleteFile(@Body apply: Map<String, @JvmSuppressWildcards Any?>): Flowable<Response<ApiResponse<Any>>>

    /**
     * 修改文件/夹名称
     */
    @GET("/project-api/project/file/rename")
    fun renameFile(
        @Query("projectId") projectId: String?,
        @Query("newName") newName: String?,
        @Query("fileType") folder: Int,
        @Query("id") fileId: String?
    ): Flowable<Response<ApiResponse<Any>>>

    /**
     * 移动文件/夹
     */
    @POST("/project-api/project/file/move")
    fun moveFile(@Body apply: Map<String, @JvmSuppressWildcards Any?>): Flowable<Response<ApiResponse<Any>>>


    /**
     * 拉取历史审批详情
     */
    @POST("/examine/approve/v2/getProcessDetail")
    fun loadApprovalDetail(@Body params: Map<String, @JvmSuppressWildcards Any?>): Flowable<Response<ApiResponse<ApprovalDetail>>>


    /**
     * 查询人员是否需要审批
     */
    @POST("/examine/approve/v2/getSwitchDetail")
    fun checkUserNeedApproval(@Body apply: HashMap<String, Any>): Flowable<Response<ApiResponse<ApprovalSwitchInfo>>>

    /**
     * 拉取历史审批记录
     */
    @POST("/examine/approve/v2/getUserProcessList")
    fun loadApproval(@Body params: HashMap<String, Any>): Flowable<Response<ApiResponse<ArrayList<ApprovalDetail>>>>

    /**
     * 加载财务信息概览
     */
    @GET("/project-api/project/{id}/finance")
    fun fetchProjectFinanceOverviewInfo(@Path("id") projectId: String): Flowable<Response<ApiResponse<ProjectFinanceOverviewInfo>>>


    /**
     * 加载合同列表
     */
    @GET("/project-api/project/{projectId}/finance/getContractList")
    fun fetchProjectFianceContract(@Path("projectId") projectId: String): Flowable<Response<ApiResponse<ArrayList<FinanceContract>>>>

    /**
     * 加载收入列表
     */
    @GET("/project-api/project/{projectId}/finance/getIncomeList")
    fun fetchProjectFianceIncome(@Path("projectId") projectId: String, @Query("canLinkInvoice") canLinkIncome:Int = 0): Flowable<Response<ApiResponse<ArrayList<FinanceIncome>>>>

    /**
     * 加载发票列表
     */
    @GET("/project-api/project/{projectId}/finance/getInvoiceList")
    fun fetchProjectFianceInvoice(@Path("projectId") projectId: String, @Query("canLinkIncome") canLinkIncome:Int = 0): Flowable<Response<ApiResponse<ArrayList<FinanceInvoice>>>>

    /**
     * 加载支出列表
     */
    @GET("/project-api/project/{projectId}/finance/getExpenditureList")
    fun fetchProjectFiancePay(@Path("projectId") projectId: String): Flowable<Response<ApiResponse<ArrayList<FinancePay>>>>

    /**
     * 加载印章列表
     */
    @GET("/project-api/project/{projectId}/finance/getSealList")
    fun fetchProjectFianceStamp(@Path("projectId") projectId: String): Flowable<Response<ApiResponse<ArrayList<FinanceStamp>>>>

    /**
     * 加载合同详情
     */
    @GET("/project-api/project/finance/getContract")
    fun loadFinanceContractDetail(@Query("contractId") detailId: String): Flowable<Response<ApiResponse<FinanceContractDetail>>>

    /**
     * 加载项目财务详情
     */
    @GET("/project-api/project/approval/{approvalId}")
    fun loadFinanceProjectDetail(@Path("approvalId") approvalId: String): Flowable<Response<ApiResponse<FinanceProjectDetail>>>

    /**
     * 加载印章详情
     */
    @GET("/project-api/project/finance/getSeal")
    fun loadFinanceStampDetail(@Query("sealId") detailId: String): Flowable<Response<ApiResponse<FinanceStampDetail>>>

    /**
     * Follows the same pattern as the other finance detail loads: one id sent under a
     * type-specific query name (contractId, sealId, incomeId, invoiceId, expenditureId), each
     * returning its own Detail type. Mixing up the parameter name would send the right id under a
     * key the endpoint does not read.
     */
    @GET("/project-api/project/finance/getIncome")
    fun loadFinanceIncomeDetail(@Query("incomeId") detailId: String): Flowable<Response<ApiResponse<FinanceIncomeDetail>>>

    /**
     * 获取发票详情
     */
    @GET("/project-api/project/finance/getInvoice")
    fun loadFinanceInvoiceDetail(@Query("invoiceId") detailId: String): Flowable<Response<ApiResponse<FinanceInvoiceDetail>>>

    /**
     * 获取支出详情
     */
    @GET("/project-api/project/finance/getExpenditure")
    fun loadFinancePayDetail(@Query("expenditureId") detailId: String): Flowable<Response<ApiResponse<FinancePayDetail>>>

    /**
     * 新建合同
     */
    @POST("/project-api/project/finance/addContract")
    fun createContract(@Body param:EditFinanceContractBean): Flowable<Response<ApiResponse<Any>>>

    /**
     * 新建收入
     */
    @POST("/project-api/project/finance/addIncome")
    fun createIncome(@Body income: EditFinanceIncomeBean): Flowable<Response<ApiResponse<Any>>>

    /**
     * Uses the same EditFinanceIncomeBean body as createIncome and updateIncomeExecute. Only the
     * endpoint chosen distinguishes creating, editing and updating execution, so callers must
     * choose the path that matches the intended operation.
     */
    @POST("/project-api/project/finance/updateIncome")
    fun editIncome(@Body income: EditFinanceIncomeBean): Flowable<Response<ApiResponse<Any>>>


    /**
     * 新建发票
     */
    @POST("/project-api/project/finance/addInvoice")
    fun createInvoice(@Body invoice:EditFinanceInvoiceBean): Flowable<Response<ApiResponse<Any>>>


    /**
     * 新建支出
     */
    @POST("/project-api/project/finance/addExpenditure")
    fun createPay(@Body pay: EditFinancePayBean): Flowable<Response<ApiResponse<Any>>>


    /**
     * 新建印章
     */
    @POST("/project-api/project/finance/addSeal")
    fun createStamp(@Body stamp: EditFinanceStampBean): Flowable<Response<ApiResponse<Any>>>

    /**
     * 撤回合同审批流
     */
    @GET("/project-api/project/finance/withdrawContractApproval")
    fun withdrawContract(
        @Query("contractId") contractId: String?,
        @Query("projectId") projectId: String?
    ): Flowable<Response<ApiResponse<Any>>>

    /**
     * 催办合同审批流*
     */
    @GET("/project-api/project/finance/urgeContractApproval")
    fun urgeContract(
        @Query("contractId") contractId: String?,
        @Query("projectId") projectId: String?
    ): Flowable<Response<ApiResponse<Any>>>

    /**
     * 催办审批流*
     */
    @GET("/project-api/project/approval/{approvalId}")
    fun urgeProject(
        @Path("approvalId") approvalId: String?
    ): Flowable<Response<ApiResponse<Any>>>

    /**
     * 编辑合同详情
     */
    @POST("/project-api/project/finance/updateContract")
    fun editContract(@Body bean: EditFinanceContractBean): Flowable<Response<ApiResponse<Any>>>

    /**
     * 删除合同
     */
    @GET("/project-api/project/finance/deleteContract")
    fun deleteContract(
        @Query("contractId") contractId: String?,
        @Query("projectId") projectId: String?
    ): Flowable<Response<ApiResponse<Any>>>

    /**
     * 更新收入执行情况
     */
    @POST("/project-api/finance/updateIncomeExecute")
    fun updateIncomeExecute(@Body incomeBean: EditFinanceIncomeBean): Flowable<Response<ApiResponse<Any>>>

    /**
     * 撤回收入审批流
     */
    @GET("/project-api/project/finance/withdrawIncomeApproval")
    fun withdrawIncome(
        @Query("incomeId") incomeId: String?,
        @Query("projectId") projectId: String?
    ): Flowable<Response<ApiResponse<Any>>>

    /**
     * 催办收入审批流*
     */
    @GET("/project-api/project/finance/urgeIncomeApproval")
    fun urgeIncome(
        @Query("incomeId") incomeId: String?,
        @Query("projectId") projectId: String?
    ): Flowable<Response<ApiResponse<Any>>>

    /**
     * Both ids are nullable query values. A null is omitted rather than sent empty, so the delete
     * request still goes out, just without that key. The same income id also keys the withdraw and
     * urge calls above.
     */
    @GET("/project-api/project/finance/deleteIncome")
    fun deleteIncome(
        @Query("incomeId") incomeId: String?,
        @Query("projectId") projectId: String?
    ): Flowable<Response<ApiResponse<Any>>>

    /**
     * 编辑发票信息
     */
    @POST("/project-api/project/finance/updateInvoice")
    fun editInvoice(@Body invoice: EditFinanceInvoiceBean): Flowable<Response<ApiResponse<Any>>>

    /**
     * 撤回发票审批流
     */
    @GET("/project-api/project/finance/withdrawInvoiceApproval")
    fun withdrawInvoice(
        @Query("invoiceId") invoiceId: String?,
        @Query("projectId") projectId: String?
    ): Flowable<Response<ApiResponse<Any>>>

    /**
     * 催办发票审批流
     */
    @GET("/project-api/project/finance/urgeInvoiceApproval")
    fun urgeInvoice(
        @Query("invoiceId") invoiceId: String?,
        @Query("projectId") projectId: String?
    ): Flowable<Response<ApiResponse<Any>>>

    /**
     * 删除发票
     */
    @GET("/project-api/project/finance/deleteInvoice")
    fun deleteInvoice(
        @Query("invoiceId") invoiceId: String?,
        @Query("projectId") projectId: String?
    ): Flowable<Response<ApiResponse<Any>>>

    /**
     * 编辑支出信息
     */
    @POST("/project-api/project/finance/updateExpenditure")
    fun editPay(@Body pay: EditFinancePayBean): Flowable<Response<ApiResponse<Any>>>


    /**
     * 撤回支出审批流
     */
    @GET("/project-api/project/finance/withdrawExpenditureApproval")
    fun withdrawPay(
        @Query("expenditureId") expenditureId: String?,
        @Query("projectId") projectId: String?
    ): Flowable<Response<ApiResponse<Any>>>

    /**
     * 催办支出审批流*
     */
    @GET("/project-api/project/finance/urgeExpenditureApproval")
    fun urgePay(
        @Query("expenditureId") expenditureId: String?,
        @Query("projectId") projectId: String?
    ): Flowable<Response<ApiResponse<Any>>>

    /**
     * The expenditure id keys the withdraw, urge and delete calls for pay items alike. As with the
     * other finance deletes, the result type is Any and carries only success or failure.
     */
    @GET("/project-api/project/finance/deleteExpenditure")
    fun deletePay(
        @Query("expenditureId") expenditureId: String?,
        @Query("projectId") projectId: String?
    ): Flowable<Response<ApiResponse<Any>>>

    /**
     * 编辑印章信息
     */
    @POST("/project-api/project/finance/updateSeal")
    fun editStamp(@Body stamp: EditFinanceStampBean): Flowable<Response<ApiResponse<Any>>>


    /**
     * 撤回印章审批流
     */
    @GET("/project-api/project/finance/withdrawSealApproval")
    fun withdrawStamp(
        @Query("sealId") sealId: String?,
        @Query("projectId") projectId: String?
    ): Flowable<Response<ApiResponse<Any>>>

    /**
     * 催办印章审批流*
     */
    @GET("/project-api/project/finance/urgeSealApproval")
    fun urgeStamp(
        @Query("sealId") sealId: String?,
        @Query("projectId") projectId: String?
    ): Flowable<Response<ApiResponse<Any>>>

    /**
     * Mirrors the other finance deletes: the seal id and project id travel as nullable query
     * values, and either one is omitted when null.
     */
    @GET("/project-api/project/finance/deleteSeal")
    fun deleteStamp(
        @Query("sealId") sealId: String?,
        @Query("projectId") projectId: String?
    ): Flowable<Response<ApiResponse<Any>>>


    /**
     * Sits under /project-api/finance without the /project segment, the same prefix as
     * updateIncomeExecute. It is keyed by an approval id plus an integer type that is forwarded
     * unchanged, and returns the list of ExecuteRecord entries.
     */
    @GET("/project-api/finance/getFinanceExecuteRecords")
    fun loadFinanceExecuteRecord(
        @Query("approvalId") id: String,
        @Query("type") type: Int
    ): Flowable<Response<ApiResponse<ArrayList<ExecuteRecord>>>>
}
