package com.sysator.cicada.service

import com.sysator.cicada.bean.BusinessCategory
import com.sysator.cicada.bean.CaseStageBean
import com.sysator.cicada.bean.CategoryChild
import com.sysator.cicada.bean.ChildTaskBean
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.bean.FileMoveStatusBean
import com.sysator.cicada.bean.FileResponseBean
import com.sysator.cicada.bean.FlagBean
import com.sysator.cicada.bean.GroupInformation
import com.sysator.cicada.bean.GroupProjectIds
import com.sysator.cicada.bean.ListResponse
import com.sysator.cicada.bean.ListTaskBean
import com.sysator.cicada.bean.MoreProBean
import com.sysator.cicada.bean.OfficeUrl
import com.sysator.cicada.bean.ProjectBean
import com.sysator.cicada.bean.ProjectCreateListBean
import com.sysator.cicada.bean.ProjectDetailBean
import com.sysator.cicada.bean.ProjectFilterBean
import com.sysator.cicada.bean.ProjectTemplateBean
import com.sysator.cicada.bean.ProjectVersionGuidanceBean
import com.sysator.cicada.bean.QueryProjectTypeBean
import com.sysator.cicada.bean.RecordBean
import com.sysator.cicada.bean.TaskBean
import com.sysator.cicada.bean.TaskCommentBean
import com.sysator.cicada.bean.TaskDetailBean
import com.sysator.cicada.bean.TaskPermission
import com.sysator.cicada.bean.TemplateListResponse
import com.sysator.cicada.bean.UploadCallbackBean
import com.sysator.cicada.bean.UserSource
import com.sysator.cicada.http.ApiResponse
import com.sysator.cicada.http.NobodyConverterFactory
import com.sysator.cicada.lawcase.create.ProjectNumberBean
import com.sysator.cicada.lawcase.filter.CaseFilter
import com.sysator.cicada.lawcase.group.select.GroupBean
import com.sysator.cicada.task.time.TaskTimeBean
import com.sysator.cicada.tools.approval.create.ProjectCreateTempBean
import com.sysator.cicada.tools.ocr.upload.upload.OCRUploadCallback

import io.reactivex.Flowable

import java.util.ArrayList
import java.util.HashMap

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * @description: 案件
 */
interface ProjectService {

    /**
     * 新增任务流程
     */
    @POST("case/stage")
    fun addNewStage(@Body body: HashMap<String, Any>): Flowable<Response<NobodyConverterFactory.NoBodyEntity>>

    /**
     * 分组绑定案件
     */
    @POST("/apiweb/case/prowithlabel")
    fun bindProjectGroup(@Body body: HashMap<String, Any>): Flowable<Response<NobodyConverterFactory.NoBodyEntity>>

    /**
     * 变更案件流转状态
     */
    @PUT("/apiweb/case/pro/changestatus")
    fun changeProjectStatus(@Body body: HashMap<String, Any>): Flowable<Response<NobodyConverterFactory.NoBodyEntity>>

    /**
     * 新增案件
     */
    @POST("/apiweb/case/newpro")
    fun createProject(@Body addCaseBean: ProjectCreateTempBean): Flowable<Response<NobodyConverterFactory.NoBodyEntity>>

    /**
     * 检查案件是否已添加模板
     */
    @GET("case/pro/hastemplate")
    fun checkTemplateAdded(@Query("project_id") projectId: String): Flowable<Response<FlagBean>>

    /**
     * 选择模板
     */
    @POST("case/pro/template")
    fun chooseTemplet(@Body body: HashMap<String, Any>): Flowable<Response<NobodyConverterFactory.NoBodyEntity>>

    /**
     * 获取模板列表
     */
    @GET("case/pro/template")
    fun loadTemplateList(@Query("page_size") pageSize:Int,
                         @Query("page_index") pageIndex:Int,
                         @Query("project_id") projectId:String,
                         @Query("is_system") filter:String,
                         @Query("keyword") keyword:String
    ):Flowable<Response<TemplateListResponse>>

    /**
     * 获取当前版本提示语信息
     */
    @GET("/user/own/version_model_prompt")
    fun getModelPrompt(): Flowable<Response<ProjectVersionGuidanceBean>>

    /**
     * 更新当前版本的提示语信息
     */
    @PUT("/user/own/version")
    fun putModelPrompt(@Body body: ProjectVersionGuidanceBean): Flowable<Response<NobodyConverterFactory.NoBodyEntity>>

    /**
     * 获取案件列表
     */
    @POST("case/prolist")
    fun getProjectList(@Body filter: CaseFilter): Flowable<Response<ListResponse<ProjectBean>>>

    /**
     * 获取案件详情权限
     */
    @GET("case/user_source")
    fun getProjectDetailPermission(@Query("project_id") projectId: String): Flowable<Response<List<UserSource>>>

    /**
     * 获取案件搜索条件
     */
    @GET("case/pro/searchconf")
    fun getFilter():Flowable<Response<ProjectFilterBean>>

    /**
     * 获取案件类型
     */
    @POST("/knowledge/category/v2/getCategoryListByPid")
    fun queryType(@Body body: QueryProjectTypeBean): Flowable<Response<ApiResponse<ArrayList<CategoryChild>>>>

    /**
     * 获取案件成员信息
     */
    @GET("case/pro/members")
    fun getMemberList(@Query("project_id") projectId: String): Flowable<Response<MoreProBean>>

    /**
     * 编辑案件成员信息
     */
    @POST("/apiweb/case/pro/members")
    fun updateMemberList(@Body bean: HashMap<String, Any>): Flowable<Response<MoreProBean>>

    /**
     * 获取案件详情
     */
    @GET("/apiweb/case/pro/details")
    fun getProjectDetail(@Query("project_id") projectId: String): Flowable<Response<ProjectDetailBean>>

    /**
     * 编辑案件详情
     */
    @POST("/apiweb/case/pro/details")
    fun updateProjectDetail(@Body body: HashMap<String, Any>): Flowable<Response<NobodyConverterFactory.NoBodyEntity>>

    /**
     * 获取案件流程列表
     */
    @GET("case/stage")
    fun getCaseStageList(@Query("project_id") projectId: String): Flowable<Response<List<CaseStageBean>>>

    /**
     * 修改任务流程
     */
    @PUT("/case/stage")
    fun updateStageInfo(@Body body: HashMap<String, Any>): Flowable<Response<NobodyConverterFactory.NoBodyEntity>>

    /**
     * 创建案件分组
     */
    @POST("/apiweb/case/labelinfos")
    fun addProjectGroup(@Body body: HashMap<String, Any>): Flowable<Response<GroupBean>>

    /**
     * 获取案件分组列表
     */
    @GET("/adapter/case/labelinfos")
    fun getProjectGroupList(
        @Query("search_key") keyword: String? = null,
        @Query("binding") binding: String = "0"
    ): Flowable<Response<List<GroupBean>>>

    /**
     * 返回分页的数据
     */
    @GET("/adapter/case/labelinfos")
    fun getProjectGroupListByPag(
        @Query("search_key") keyword: String? = null,
        @Query("binding") binding: String = "0",
        @Query("page_size") page_size: Int = 20,
        @Query("page_num") page_num: Int,
        @Query("sort") sort: String? = null,
        @Query("show_range") showRange: String? = null,
    ): Flowable<Response<ListResponse<GroupBean>>>

    /**
     * 获取案件分组备注
     */
    @GET("/case/labelremark")
    fun getGroupRemark(@Query("label_id") label_id: String): Flowable<Response<GroupBean>>

    /**
     * 编辑案件分组
     */
    @PUT("/apiweb/case/labelinfos")
    fun getEditProjectGroup(@Body body: HashMap<String, Any>): Flowable<Response<NobodyConverterFactory.NoBodyEntity>>

    /**
     * 删除案件分组
     */
    @DELETE("/apiweb/case/labelinfos")
    fun getDeleteProjectGroup( @Query("label_id")labelId: String): Flowable<Response<NobodyConverterFactory.NoBodyEntity>>

    /**
     * 获取案件分组信息
     */
    @POST("/case/pro/classify_count")
    fun getGroupInfo(@Body project_ids: GroupProjectIds): Flowable<Response<GroupInformation>>

    /**
     * 批量将案件关联到分组
     */
    @POST("/apiweb/case/batchaddlabel")
    fun relationProjectToGroup(@Body  project_ids:GroupProjectIds ): Flowable<Response<NobodyConverterFactory.NoBodyEntity>>

    /**
     * 获取流程下的任务列表
     */
    @GET("case/stage/task")
    fun getAllTask(@Query("stage_id") stageId: String,
                   @Query("task_status") taskStatus: String): Flowable<Response<ListTaskBean>>

    /**
     * 获取子任务任务计时信息
     */
    @GET("/apiweb/case/stage/task/working_hours")
    fun getMemberTaskTimes(@Query("task_id") taskId: String): Flowable<Response<List<TaskTimeBean>>>


    /**
     * 立即预约
     */
    @POST("/user/appointment")
    fun immediateAppointment(@Body hashMap: HashMap<String, Any>):Flowable<Response<NobodyConverterFactory.NoBodyEntity>>


    /**
     * 新增任务
     */
    @POST("case/stage/task/detail")
    fun addNewTask(@Body body: HashMap<String, Any>): Flowable<Response<TaskBean>>

    /**
     * 任务重新排序
     */
    @POST("/case/stage/task/sort")
    fun putChangeTaskSort(@Body body: HashMap<String, Any>): Flowable<Response<NobodyConverterFactory.NoBodyEntity>>

    /**
     * 流程重新排序
     */
    @POST("/case/stage/sort")
    fun sortCaseStage(@Body body: HashMap<String, Any>): Flowable<Response<NobodyConverterFactory.NoBodyEntity>>

    /**
     * 标记已联系
     */
    @POST("case/stage/task/phonenotice")
    fun changeTelephoneNotify(@Body body: HashMap<String, Any>): Flowable<Response<NobodyConverterFactory.NoBodyEntity>>

    /**
     * 删除任务流程
     */
    @DELETE("/case/stage")
    fun deleteDeleteStage(@Query("stage_id") id: String,
                          @Query("client_type") platformKey: String
    ): Flowable<Response<NobodyConverterFactory.NoBodyEntity>>

    /**
     * 获取对外登记项(分类)
     */
    @POST("knowledge/node/v2/getChildNodeList")
    fun loadBusinessCategory(): Flowable<Response<ApiResponse<List<BusinessCategory>>>>

    /**
     * 获取对外登记项列表
     */
    @POST("knowledge/detail/v2/getDetailList")
    fun loadRegistrationList(@Body
                             body: HashMap<String, Any>
    ): Flowable<Response<ApiResponse<List<ProjectTemplateBean>>>>

    /**
     * 搜索对外登记项
     */
    @POST("knowledge/detail/v2/searchDetail")
    fun searchRegistrationList(@Body
                               body: HashMap<String, Any>
    ): Flowable<Response<ApiResponse<List<ProjectTemplateBean>>>>

    /**
     * 修改任务里面的子任务
     */
    @PUT("case/stage/task/detail")
    fun updateTaskInformation(@Body body: HashMap<String, Any>): Flowable<Response<NobodyConverterFactory.NoBodyEntity>>

    /**
     * 获取案件分类
     */
    @GET("case/procategory")
    fun loadCaseType(@Query("project_scope")businessType:String): Flowable<Response<ProjectCreateListBean>>

    /**
     * 获取案件登记表
     */
    @POST("case/information/app")
    fun getCaseRegistrationTable(@Body body: HashMap<String, Any>): Flowable<Response<NobodyConverterFactory.NoBodyEntity>>

    /**
     * 获取案件编号规则列表
     */
    @GET("/auto_number/list")
    fun responseProjectNumberList(): Flowable<Response<ArrayList<ProjectNumberBean>>>

    /**
     * 收藏案件
     */
    @POST("/apiweb/case/pro/favorite")
    fun starProject(@Body projectId: HashMap<String, Any>): Flowable<Response<NobodyConverterFactory.NoBodyEntity>>

    /**
     * 取消收藏案件
     */
    @DELETE("/apiweb/case/pro/favorite")
    fun unstarProject(@Query("project_id") projectId: String): Flowable<Response<NobodyConverterFactory.NoBodyEntity>>

    /**
     * 根据任务id获取任务权限
     */
    @GET("/apiweb/case/pro/task/permission")
    fun getTaskPermission(@Query("task_id") projectId: String): Flowable<Response<TaskPermission>>

    /**
     * 更新案件信息
     */
    @POST("apiweb/case/pro/details")
    fun updateProject(@Body body: HashMap<String, Any>): Flowable<Response<NobodyConverterFactory.NoBodyEntity>>

    /**
     * 任务分配
     */
    @POST("case/stage/task/assignee")
    fun disPatchTask(@Body memberBeen: HashMap<String, Any>): Flowable<Response<NobodyConverterFactory.NoBodyEntity>>

    /**
     * 新增子任务
     */
    @POST("case/stage/task/checkinfo")
    fun addChildTask(@Body body: HashMap<String, Any>): Flowable<Response<ChildTaskBean>>

    /**
     * 修改子任务数据
     */
    @PUT("case/stage/task/checkinfo")
    fun updateChildTask(@Body body: HashMap<String, Any>): Flowable<Response<NobodyConverterFactory.NoBodyEntity>>

    /**
     * 删除子任务
     */
    @DELETE("case/stage/task/checkinfo")
    fun deleteChildTask(@Query("checkinfo_id") id: String): Flowable<Response<NobodyConverterFactory.NoBodyEntity>>

    /**
     * 加入聊天室
     */
    @POST("/messages/contact/join")
    fun joinRoom(@Body body: HashMap<String, Any>): Flowable<Response<NobodyConverterFactory.NoBodyEntity>>

    /**
     * 修改任务名称
     */
    @PUT("/case/stage/task/detail")
    fun updateTaskInfo(@Body body: HashMap<String, Any>): Flowable<Response<NobodyConverterFactory.NoBodyEntity>>

    /**
     * 根据顶层id获取目录文件结构
     */
    @GET("file/get_node_by_folder_id")
    fun getDirectoryByRootId(
        @Query("folder_id") folder_id: String,
        @Query("search") search: String,
        @Query("project_id") projectId: String? = ""
    ): Flowable<Response<FileResponseBean>>

    /**
     * 在项目中新建文件目录
     */
    @POST("file/folder")
    fun newDirectory(@Body body: HashMap<String, Any>): Flowable<Response<NobodyConverterFactory.NoBodyEntity>>

    /**
     * 获取上传相关信息
     */
    @GET("file/upload")
    fun getUploadOtherParams(
        @Query("project_id") projectId: String? = null,
        @Query("template_id") templateId: String? = null,
        @Query("folder_id") folderId: String,
        @Query("file_name") fileName: String,
        @Query("file_type") fileType: Int,
        @Query("is_over") override: Boolean = false,
        @Query("relation_id") relationId: String = "",
        @Query("upload_source_type") source: Int = 2
    ): Flowable<Response<UploadCallbackBean>>

    /**
     * 修改登记表信息
     */
    @PUT("/case/information")
    fun chooseRegistration(@Body body: HashMap<String,Any>): Flowable<Response<NobodyConverterFactory.NoBodyEntity>>

    /**
     * 获取ocr上传之前的其他需要传递的响应参数
     */
    @GET("file/upload")
    fun getOptionsCallback(
        @Query("project_id") projectId: String? = null,
        @Query("template_id") templateId: String? = null,
        @Query("folder_id") targetId: String? = "0",
        @Query("relation_id") relationId: String? = "0",
        @Query("is_over") isOverride: Boolean = false,
        @Query("file_name") fileName: String,
        @Query("file_type") fileType: Int = 2,
        @Query("upload_source_type") uploadSourceType: Int
    ): Flowable<Response<UploadCallbackBean>>

    /**
     * OCR文件上传完成回调
     */
    @POST
    fun getUploadOCRParams(
        @Url path: String,
        @Body body: HashMap<String, Any>
    ): Flowable<Response<OCRUploadCallback>>

    /**
     * 获取pdf转office所需的参数信息
     */
    @POST("xxxx")
    fun pdfToWord(@Body body: HashMap<String, Any>): Flowable<Response<NobodyConverterFactory.NoBodyEntity>>

    /**
     * 检验OCR服务状态
     */
    @GET("ocr/service")
    fun checkOCRStatus(@Query("ocr_id") ocrId: String): Flowable<Response<NobodyConverterFactory.NoBodyEntity>>

    /**
     * 查询目标目录下是否存在相同名称的文件
     */
    @POST("file/node_repeat_name")
    fun checkMoveRepeat(@Body body: HashMap<String, Any>): Flowable<Response<List<FileBean>>>

    /**
     * 需要返回一个移动状态
     */
    @POST("file/move")
    fun moveTo(@Body body: HashMap<String, Any>): Flowable<Response<FileMoveStatusBean>>

    /**
     * 重命名文件
     */
    @PUT("file/rename")
    fun renameFile(@Body body: HashMap<String, Any>): Flowable<Response<NobodyConverterFactory.NoBodyEntity>>

    /**
     * 获取附件列表
     */
    @GET("file/task_file")
    fun getOptions(@Query("task_id") taskId: String): Flowable<Response<ArrayList<FileBean>>>

    /**
     * 获取pdf预览地址
     */
    @GET("file/view_url")
    fun getPreviewUrl(@Query("file_id") fileId:String, @Query("permission_type") type:Int = 2): Flowable<Response<OfficeUrl>>


    /**
     * 关联附件
     */
    @POST("file/task_file")
    fun linkToTask(@Body body: HashMap<String, Any>): Flowable<Response<NobodyConverterFactory.NoBodyEntity>>

    /**
     * 取消关联附件
     */
    @DELETE("file/task_file")
    fun unlinkOption(@Query("task_id")taskId: String, @Query("file_id")fileId: String): Flowable<Response<NobodyConverterFactory.NoBodyEntity>>

    /**
     * 获取office文件预览地址
     */
    @GET("file/view_url")
    fun getOfficePreviewUrl(@Query("file_id") fileId: String, @Query("permission_type") type:Int = 2): Flowable<Response<OfficeUrl>>

    /**
     * 删除文件
     */
    @PUT("file/delete")
    fun deleteFile(@Body body: HashMap<String, Any>): Flowable<Response<NobodyConverterFactory.NoBodyEntity>>

    /**
     * 获取文档当前所处目录
     */
    @POST("file/project")
    fun getCurrentDirectory(@Body body: HashMap<String, Any>): Flowable<Response<FileResponseBean>>

    /**
     * 删除任务
     */
    @DELETE("case/stage/task/detail")
    fun deleteTask(@Query("task_id")id: String, @Query("client_type")platformKey: String): Flowable<Response<NobodyConverterFactory.NoBodyEntity>>

    /**
     * 获取任务列表的权限
     */
    @GET("/apiweb/case/pro/stage/permission")
    fun getTaskListPermission(@Query("stage_id") stageId:String): Flowable<Response<Map<String, TaskPermission>>>

    /**
     * 关注任务
     */
    @POST("case/stage/task/focuses")
    fun fallow(@Body body:HashMap<String,Any>):Flowable<Response<NobodyConverterFactory.NoBodyEntity>>

    /**
     * 获取任务详情数据
     */
    @GET("case/stage/task/detail")
    fun getTaskDetail(@Query("task_id") taskId: String): Flowable<Response<TaskDetailBean>>

    /**
     * 返回增量评论
     */
    @GET("case/stage/task/comment")
    fun getComments(@Query("task_id") taskId: String, @Query("before_id") lastCommentId: String): Flowable<Response<ListResponse<TaskCommentBean>>>

    /**
     * 添加评论
     */
    @POST("apiweb/case/stage/task/comment")
    fun addComment(@Body body: HashMap<String, Any>): Flowable<Response<TaskCommentBean>>

    /**
     * 删除评论
     */
    @DELETE("case/stage/task/comment")
    fun deleteComment(@Query("id") id: String): Flowable<Response<NobodyConverterFactory.NoBodyEntity>>

    /**
     * 获取任务记录
     */
    @GET("case/stage/task/record")
    fun getRecords(@Query("task_id") taskId: String, @Query("before_id") lastCommentId: String): Flowable<Response<ListResponse<TaskCommentBean>>>

    /**
     * 返回增量记录
     */
    @GET("case/pro/comments")
    fun getRecordList(@Query("project_id")projectId: String, @Query("before_id")recordId: String, @Query("filter") filter: String): Flowable<Response<ListResponse<RecordBean>>>

    /**
     * 提交新的Record
     */
    @POST("case/pro/comments")
    fun commitNewRecord(@Body body: HashMap<String, Any>): Flowable<Response<RecordBean>>
}
