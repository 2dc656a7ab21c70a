/*
 * Declares the HTTP endpoints behind the app's tools screens for Retrofit: finance and approval
 * workflows, project lookup, work journals, contacts, legal and case search, customer management,
 * announcements and calendars. Retrofit builds the implementation from the annotations. Each
 * method becomes one request whose path, verb, query string and body come from its annotations and
 * arguments. Serialization is left to the converters the Retrofit instance was built with. Every
 * method returns a Flowable of retrofit2.Response, so HTTP error statuses arrive as values for the
 * caller to check rather than as stream errors, and nothing is sent until the Flowable is
 * subscribed. Several endpoints are shared by more than one method that differs only in verb, body
 * or result type.
 */
package com.sysator.cicada.service

import android.util.ArrayMap

import com.sysator.cicada.bean.AddContactResultBean
import com.sysator.cicada.bean.ApproveOperation
import com.sysator.cicada.bean.CallbackBean
import com.sysator.cicada.bean.CaseIntroducerBean
import com.sysator.cicada.bean.CaseResourceResponese
import com.sysator.cicada.bean.CaseSimilarListBean
import com.sysator.cicada.bean.CheckCustomerExistResponse
import com.sysator.cicada.bean.ContactBean
import com.sysator.cicada.bean.FestivalImageConfig
import com.sysator.cicada.bean.ListResponse
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.bean.ProjectBean
import com.sysator.cicada.bean.ProjectCreateListBean
import com.sysator.cicada.bean.SysConfigVO
import com.sysator.cicada.cooperate.entity.ApprovalQueryResult
import com.sysator.cicada.cooperate.entity.CreateCustomerResponse
import com.sysator.cicada.http.ApiResponse
import com.sysator.cicada.http.NobodyConverterFactory.NoBodyEntity
import com.sysator.cicada.insert.autonumber.AutoNumberBody
import com.sysator.cicada.lawcase.create.conflict.ConflictBean
import com.sysator.cicada.lawcase.create.project.CustomerInfoDetailsBean
import com.sysator.cicada.login.tryregister.RegisterTryInfo
import com.sysator.cicada.todo.calendar.CalendarConfigBean
import com.sysator.cicada.todo.calendar.MonthCalendarBean
import com.sysator.cicada.todo.calendar.ShareCalendarInfo
import com.sysator.cicada.todo.calendar.filter.CalendarBook
import com.sysator.cicada.todo.calendar.filter.CalendarFilterBean
import com.sysator.cicada.todo.calendar.fragment.CalendarEventBean
import com.sysator.cicada.tools.approval.ApprovalBean
import com.sysator.cicada.tools.approval.content.ApprovalContentBean
import com.sysator.cicada.tools.approval.create.ProjectCreateTempBean
import com.sysator.cicada.tools.approval.finance.ChangeStateResult
import com.sysator.cicada.tools.approval.finance.FinanceContentBean
import com.sysator.cicada.tools.approval.finance.RequestContract
import com.sysator.cicada.tools.approval.finance.RequestInvoice
import com.sysator.cicada.tools.approval.finance.RequestPay
import com.sysator.cicada.tools.approval.finance.RequestReceivables
import com.sysator.cicada.tools.approval.finance.RequestStamp
import com.sysator.cicada.tools.approval.process.ApprovalProcessBean
import com.sysator.cicada.tools.bigdata.CaseInfo
import com.sysator.cicada.tools.bigdata.ChildCondListResponse
import com.sysator.cicada.tools.bigdata.LegalInfo
import com.sysator.cicada.tools.bigdata.SearchInfo
import com.sysator.cicada.tools.bigdata.SearchInfoLegel
import com.sysator.cicada.tools.bigdata.SearchResponse
import com.sysator.cicada.tools.bigdata.cases.content.CaseContentResponse
import com.sysator.cicada.tools.bigdata.cases.document.RelatedDocResponse
import com.sysator.cicada.tools.bigdata.cases.search.AssoResponse
import com.sysator.cicada.tools.bigdata.legal.content.ContentResponse
import com.sysator.cicada.tools.customer.CreateCustomerBean
import com.sysator.cicada.tools.customer.CustomerDetailBean
import com.sysator.cicada.tools.customer.RecordInfo
import com.sysator.cicada.tools.customer.RelatedProjectInfo
import com.sysator.cicada.tools.customer.ResponseCustomerBean
import com.sysator.cicada.tools.customer.ResponseRecordInfo
import com.sysator.cicada.tools.customer.create.CustomerId
import com.sysator.cicada.tools.customer.search_organization_info.Data
import com.sysator.cicada.tools.customer.search_organization_info.OrganizationDetailBean
import com.sysator.cicada.tools.customer.search_organization_info.OrganizationSearchBean
import com.sysator.cicada.tools.customer.search_organization_info.ResponseOrganizationKeyBean
import com.sysator.cicada.tools.finance.single.SingleItemBean
import com.sysator.cicada.tools.lawfirmnotice.LawFirmNoticeBean
import com.sysator.cicada.tools.log.LogBean
import com.sysator.cicada.tools.log.member.LogMemberBean

import io.reactivex.Flowable

import java.util.ArrayList
import java.util.HashMap

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface ToolsService {

    /**
     * The finance operations serialize a typed request class as the PUT body; contract, stamp and
     * pay changes parse the reply as ChangeStateResult.
     */
    @PUT("adapters/finance/contract_operation")
    fun contractOperation(@Body body: RequestContract): Flowable<Response<ChangeStateResult>>

    @PUT("adapters/finance/stamp_operation")
    fun stampOperation(@Body body: RequestStamp): Flowable<Response<ChangeStateResult>>

    /**
     * Unlike the contract, stamp and pay operations, this one is typed as NoBodyEntity, so callers
     * get no ChangeStateResult from it.
     */
    @PUT("adapters/finance/income_operation")
    fun receivablesOperation(@Body body: RequestReceivables): Flowable<Response<NoBodyEntity>>

    @PUT("adapters/finance/expend_operation")
    fun payOperation(@Body body: RequestPay): Flowable<Response<ChangeStateResult>>

    /**
     * Like receivablesOperation, the reply is typed as NoBodyEntity rather than ChangeStateResult.
     */
    @PUT("adapters/finance/invoice_operation")
    fun invoiceOperation(@Body body: RequestInvoice): Flowable<Response<NoBodyEntity>>

    /**
     * The reply is parsed into an Android ArrayMap keyed by String with Int values, so the
     * configured converter has to be able to build that map type.
     */
    @GET("adapters/finance/approve_type_list")
    fun getApprovalFilters(): Flowable<Response<ArrayMap<String, Int>>>

    /**
     * All five query values are non-null and therefore always sent; type, approve_type and
     * operation go out as integer codes chosen by the caller.
     */
    @GET("apiweb/approve/approve_list")
    fun getApprovals(@Query("before_id") beforeId: String,
                     @Query("page_size") pageSize: Int,
                     @Query("type") sourceType: Int,
                     @Query("approve_type") approvalType: Int,
                     @Query("operation") approvalState: Int): Flowable<Response<ListResponse<ApprovalBean>>>

    /**
     * event_id and type together select one approval, and type takes the same sourceType value
     * that getApprovals sends.
     */
    @GET("apiweb/approve/approve_details")
    fun getApprovalContent(@Query("event_id") id: String,
                           @Query("type") sourceType: Int): Flowable<Response<ApprovalContentBean>>

    /**
     * Retrofit leaves out a query parameter whose value is null. With the default financeId of
     * null, getFinanceDetail("m1", 2) requests financial_detail?manage_id=m1&type=2, and a null
     * manageId is dropped the same way; the query name is sent exactly as spelled here.
     */
    @GET("adapters/finance/financial_detail")
    fun getFinanceDetail(@Query("manage_id") manageId: String?,
                         @Query("type") type: Int,
                         @Query("finnancial_id") financeId: String? = null): Flowable<Response<FinanceContentBean>>

    /**
     * The body is a free-form map, so the caller sets the keys and value types; whether null
     * entries are written out is up to the converter.
     */
    @POST("apiweb/approve/approve_operation")
    fun changeApprovalState(@Body body: HashMap<String, Any?>): Flowable<Response<ApproveOperation>>

    /**
     * reply_type is filled from the operation argument, and the result is typed as NoBodyEntity.
     */
    @GET("apiweb/approve/fast_reply")
    fun getReasons(@Query("reply_type") operation: Int): Flowable<Response<NoBodyEntity>>

    /**
     * Shares approve_config with getApprovalProcesses and getProcessMembers, but this variant
     * parses the reply as ApprovalQueryResult. With the defaults it requests page 1 of size 1000,
     * so one call covers up to 1000 entries and a later page is fetched only if the caller passes
     * pageIndex.
     */
    @GET("apiweb/approve/approve_config")
    fun loadApprovalProcessByPage(@Query("project_id") projectId: String,
                                  @Query("approve_type") type: Int,
                                  @Query("page_index") pageIndex: Int = 1,
                                  @Query("page_size") pageSize: Int = 1000): Flowable<Response<ApprovalQueryResult>>

    /**
     * Sends exactly the same request as loadApprovalProcessByPage and differs only in parsing a
     * ListResponse of ApprovalProcessBean, so a query change has to be made in both to keep them
     * in step.
     */
    @GET("apiweb/approve/approve_config")
    fun getApprovalProcesses(@Query("project_id") projectId: String,
                             @Query("approve_type") type: Int,
                             @Query("page_index") pageIndex: Int = 1,
                             @Query("page_size") pageSize: Int = 1000): Flowable<Response<ListResponse<ApprovalProcessBean>>>

    /**
     * Sends project_id and approve_type; the answer is typed NoBodyEntity.
     */
    @GET("apiweb/approve/user_need_approve")
    fun useApproval(@Query("project_id") projectId: String,
                    @Query("approve_type") type: Int): Flowable<Response<NoBodyEntity>>

    /**
     * Looks up conflict data by project_id alone, while getConflict posts a query map; both parse
     * into ConflictBean.
     */
    @GET("apiweb/approve/get_project_conflict_info")
    fun getContractStampConflict(@Query("project_id") id: String): Flowable<Response<ConflictBean>>

    /**
     * The map is non-null-valued HashMap, so every entry the caller puts in is serialized into the
     * body.
     */
    @POST("apiweb/approve/conflict")
    fun getConflict(@Body queryMap: HashMap<String, Any>): Flowable<Response<ConflictBean>>

    /**
     * Because this path starts with "/", it resolves from the host root rather than under the base
     * URL's path like the neighbouring "adapters/finance" calls. Here type is a String, not an
     * Int.
     */
    @GET("/adapters/finance/available_finance_option/list")
    fun getFinanceOptionList(@Query("type") type: String): Flowable<Response<MutableList<SingleItemBean>>>

    /**
     * Returns a bare list rather than a ListResponse, so there is no paging wrapper to read.
     */
    @GET("timing/category/list")
    fun getTimeTypeList(): Flowable<Response<MutableList<SingleItemBean>>>

    /**
     * Two overloads post to the same endpoint, and Kotlin picks one by argument type. This one
     * serializes a ProjectCreateTempBean through the converter.
     */
    @POST("apiweb/approve/new_approve")
    fun createApproval(@Body approval: ProjectCreateTempBean): Flowable<Response<NoBodyEntity>>

    /**
     * Takes a free-form map instead, whose null values are handed to the converter as they are.
     */
    @POST("apiweb/approve/new_approve")
    fun createApproval(@Body approval: HashMap<String, Any?>): Flowable<Response<NoBodyEntity>>

    /**
     * Reuses the approve_config endpoint but queries by id alone, so none of the project_id,
     * approve_type or paging parameters are sent.
     */
    @GET("apiweb/approve/approve_config")
    fun getProcessMembers(@Query("id") processId: String): Flowable<Response<ApprovalProcessBean>>

    /**
     * A null projectId drops project_id from the query, leaving only type in the request.
     */
    @GET("auto_number/has_auto_number")
    fun getAutoRule(@Query("type") type: Int,
                    @Query("project_id") projectId: String?): Flowable<Response<AutoNumberBody>>

    /**
     * The similarity check takes its criteria entirely from the body map.
     */
    @POST("case/ocr/similarpro")
    fun checkProjectSimilar(@Body body: HashMap<String, Any>): Flowable<Response<CaseSimilarListBean>>

    @POST("knowledge/node/v2/getChildNodeList")
    fun loadCaseType(): Flowable<Response<ProjectCreateListBean>>

    /**
     * pageIndex has no default but follows parameters that have one, so Kotlin callers must pass
     * it by name or supply every earlier argument, and Java callers must pass all eight. For
     * example, loadProject("abc", pageIndex = 2) sends search_key=abc, is_all=0, is_local=0,
     * source=1, home_task=0, an empty project_scope, page_index=2 and page_size=20.
     */
    @GET("case/prolist_page ")
    fun loadProject(@Query("search_key") searchKey: String,
                    @Query("is_all") isAll: Int = 0,
                    @Query("is_local") isLocal: Int = 0,
                    @Query("source") source: Int = 1,
                    @Query("home_task") homeTask: Int = 0,
                    @Query("project_scope") projectScope: String = "",
                    @Query("page_index") pageIndex: Int,
                    @Query("page_size") pageSize: Int = 20): Flowable<Response<ListResponse<ProjectBean>>>

    /**
     * 加载主案件
     */
    @POST("case/ocr/prolist")
    fun loadProjects(@Body body: HashMap<String, Any>): Flowable<Response<ListResponse<ProjectBean>>>

    /**
     * 加载子案件
     */
    @POST("case/pro/childlist")
    fun loadChildrenProjects(@Body body: HashMap<String, Any>): Flowable<Response<ListResponse<ProjectBean>>>

    /**
     * 从服务器获取行为 Log
     */
    @GET("app/journal")
    fun getWorkLog(@Query("user_id") userId: String,
                   @Query("date") date: String): Flowable<Response<LogBean>>

    /**
     * Shares app/journal with getWorkLog, so the verb alone selects the action: GET reads by
     * user_id and date, POST adds and PUT edits.
     */
    @POST("app/journal")
    fun addLog(@Body body: HashMap<String, Any>): Flowable<Response<NoBodyEntity>>

    @PUT("app/journal")
    fun editLog(@Body body: HashMap<String, Any>): Flowable<Response<NoBodyEntity>>

    /**
     * All three values are sent as strings in whatever date format the caller builds.
     */
    @GET("app/journal/date")
    fun getLogStatus(@Query("user_id") userId: String,
                     @Query("start_date") startDate: String,
                     @Query("end_date") endDate: String): Flowable<Response<NoBodyEntity>>

    @GET("app/journal/teaminfo")
    fun getOtherLogMember(): Flowable<Response<MutableList<LogMemberBean>>>

    /**
     * Posting a comment and deleteComment share app/journal/comment; deletion names the comment by
     * jcomment_id in the query, not in a body.
     */
    @POST("app/journal/comment")
    fun publish(@Body body: HashMap<String, Any>): Flowable<Response<NoBodyEntity>>

    @DELETE("app/journal/comment")
    fun deleteComment(@Query("jcomment_id") id: String): Flowable<Response<NoBodyEntity>>

    /**
     * 团队联系人
     */
    @GET("/contacts")
    fun getContactList(@Query("search") search: String): Flowable<Response<NoBodyEntity>>

    /**
     * Retrofit URL-encodes the id into the {id} segment, so ids with reserved characters still
     * form one path segment; deleteContact, getUploadImgInfo and editContact substitute it the
     * same way.
     */
    @GET("/contacts/{id}")
    fun getContactDetails(@Path("id") id: String): Flowable<Response<ContactBean>>

    /**
     * Add Contact
     * 新增联系人
     */
    @POST("/contacts/")
    fun addContact(@Body body: HashMap<String, Any>): Flowable<Response<AddContactResultBean>>

    /**
     * 备注标签
     */
    @GET("contacts/tag")
    fun getLabel(): Flowable<Response<NoBodyEntity>>

    /**
     * Delete Contact
     * 删除联系人
     */
    @DELETE("/contacts/{id}")
    fun deleteContact(@Path("id") id: String): Flowable<Response<NoBodyEntity>>

    /**
     * 提交联系人头像信息
     */
    @PUT("/contacts/{id}/avatar")
    fun getUploadImgInfo(@Path("id") id: String): Flowable<Response<CallbackBean>>

    /**
     * Update Contact
     * 编辑联系人信息
     */
    @PUT("/contacts/{id}")
    fun editContact(@Path("id") id: String,
                    @Body body: HashMap<String, Any>): Flowable<Response<ContactBean>>

    /**
     * 判断contact 是否存在
     */
    @POST("customer_manage/info/customer_exists")
    fun checkContactExist(@Body body: Map<String, @JvmSuppressWildcards Any?>): Flowable<Response<CheckCustomerExistResponse>>

    /**
     * 从指定地址获取试用注册信息
     */
    @GET()
    fun fetchStaticRegisterTryInfo(@Url url:String): Flowable<Response<RegisterTryInfo>>

    /**
     * 获取投稿数据
     */
    @POST("/case_source/find_case_source")
    fun uploadAcceptCaseResourceTransport(@Body body: HashMap<String, Any>): Flowable<Response<CaseResourceResponese>>

    /**
     * 接案数据列表
     */
    @GET("/case_source/case_introducer")
    fun getCaseIntroducer(): Flowable<Response<ArrayList<CaseIntroducerBean>>>

    /**
     * /case_source/cooperation_case_source
     * 投稿数据
     */
    @POST("/case_source/cooperation_case_source")
    fun uploadCaseResourceTransport(@Body body: HashMap<String, Any>): Flowable<Response<CaseResourceResponese>>

    /**
     * 案件关联案件
     */
    @POST("sysator_anli/jfapi/caseSearch/getPreRoundCase")
    fun getRelatedDoc(@Body body: HashMap<String, Any>): Flowable<Response<RelatedDocResponse>>

    /**
     * 案件联想词
     */
    @POST("sysator_anli/jfapi/assoWord")
    fun loadAssoWord(@Body body: HashMap<String, Any>): Flowable<Response<SearchResponse<MutableList<AssoResponse>>>>

    /**
     *法规子条件查询
     */
    @POST("sysator_fagui/jfapi/lawSearch")
    fun loadChildCondition(@Body body: HashMap<String, Any>): Flowable<Response<SearchResponse<ChildCondListResponse>>>

    /**
     * 判断管理员权限
     */
    @GET("/user/privilege")
    fun hasOrg(): Flowable<Response<NoBodyEntity>>

    /**
     *法规关键词查询
     */
    @POST("sysator_fagui/jfapi/lawSearch")
    fun searchLgeal(@Body body: HashMap<String, Any>): Flowable<Response<SearchResponse<SearchInfo<LegalInfo>>>>

    /**
     * 法规详情查询
     */
    @POST("sysator_fagui/jfapi/lawSearch")
    fun searchLegalDetail(@Body body: HashMap<String, Any>): Flowable<Response<SearchResponse<SearchInfoLegel<LegalInfo>>>>

    /**
     * 法规文件详情
     */
    @POST("sysator_fagui/jfapi/lawDetail")
    fun getLegalContent(@Body body: HashMap<String, Any>): Flowable<Response<SearchResponse<ContentResponse>>>

    /**
     * 案件关键词查询
     */
    @POST("sysator_anli/jfapi/caseSearch")
    fun searchCase(@Body body: HashMap<String, Any>): Flowable<Response<SearchResponse<SearchInfo<CaseInfo>>>>

    /**
     * 案件子条件查询
     */
    @POST("sysator_anli/jfapi/caseSearch")
    fun loadChildConditionForCase(@Body body: HashMap<String, Any>): Flowable<Response<SearchResponse<ChildCondListResponse>>>

    /**
     * 案件文件详情
     */
    @POST("sysator_anli/jfapi/caseDetail")
    fun getCaseContent(@Body body: HashMap<String, Any>): Flowable<Response<SearchResponse<CaseContentResponse>>>

    /**
     * 新建客户
     */
    @POST("/customer_manage/info")
    fun createCustomer(@Body customerBean: CreateCustomerBean): Flowable<Response<CreateCustomerResponse>>

    /**
     * Posts the same CreateCustomerBean to the same path as createCustomer but parses the reply as
     * CustomerId instead of CreateCustomerResponse, so the two calls differ only in which fields
     * the caller gets back.
     */
    @POST("/customer_manage/info")
    fun requestCreateCustomer(@Body customerBean: CreateCustomerBean): Flowable<Response<CustomerId>>

    /**
     * 查询企业信息
     */
    @GET("/extend_service/xiaofa/get_company_info")
    fun searchOrganizationInfo(@Query("keyword") keyword: String): Flowable<Response<OrganizationSearchBean>>

    /**
     * 模糊查询企业名称列表
     */
    @GET("/extend_service/xiaofa/get_company_list")
    fun searchOrganizationKeyName(@Query("keyword") keyword: String, @Query("limit") limit: String, @Query("page") page: String): Flowable<Response<ResponseOrganizationKeyBean>>

    /**
     * The five list calls from here post a filter map and all parse into ResponseCustomerBean.
     * Only the path picks the list: common_customer, all_member, principal, participant or
     * org_customer.
     */
    @POST("/customer_manage/info/common_customer/list")
    fun requestGeHighSeasCustomerList(@Body body: HashMap<String, Any>): Flowable<Response<ResponseCustomerBean>>

    @POST("/customer_manage/info/all_member/list")
    fun requestGetCustomerList(@Body body: HashMap<String, Any>): Flowable<Response<ResponseCustomerBean>>

    @POST("/customer_manage/info/principal/list")
    fun requestGetPrincipalCustomerList(@Body body: HashMap<String, Any>): Flowable<Response<ResponseCustomerBean>>

    @POST("/customer_manage/info/participant/list")
    fun requestGetParticipantCustomerList(@Body body: HashMap<String, Any>): Flowable<Response<ResponseCustomerBean>>

    @POST("/customer_manage/info/org_customer/list")
    fun requestGetTeamCustomerList(@Body body: HashMap<String, Any>): Flowable<Response<ResponseCustomerBean>>

    /**
     * The batch operation takes its targets and action entirely from the map; the reply is typed
     * NoBodyEntity.
     */
    @PUT("/customer_manage/info/batch_operation")
    fun requestCustomerOperation(@Body body: HashMap<String, Any>): Flowable<Response<NoBodyEntity>>

    /**
     * 客户详情
     */
    @GET("/customer_manage/info/detail")
    fun requestCustomer(@Query("id") id: String): Flowable<Response<CustomerDetailBean>>

    /**
     * 客户详情 -> 关联的项目
     */
    @GET("/adapter/case/pro/customer/list")
    fun requestCustomerRelationProjects(@Query("customer_id") id: String): Flowable<Response<RelatedProjectInfo>>

    /**
     * 根据关键词找到客户列表
     */
    @GET("/customer_manage/info/simple ")
    fun requestCustomerListByProject(@Query("keyword") keyword: String = "",
                                     @Query("page") page: Int = 1,
                                     @Query("page_size") pageSize: Int = 20): Flowable<Response<ArrayList<CustomerInfoDetailsBean>>>

    /**
     * 编辑客户信息
     */
    @PUT("/customer_manage/info")
    fun requestEditCustomer(@Body customerBean: CreateCustomerBean): Flowable<Response<NoBodyEntity>>

    /**
     * 添加联系人
     */
    @POST("/customer_manage/info/contact")
    fun requestAddContact(@Body body: HashMap<String, Any>): Flowable<Response<NoBodyEntity>>

    /**
     * Adding and editing a contact share this path, with POST for add and PUT for edit and the map
     * carrying the fields. Deletion through requestDeleteContact sends only the id as a query
     * value.
     */
    @PUT("/customer_manage/info/contact")
    fun requestEditContact(@Body body: HashMap<String, Any>): Flowable<Response<NoBodyEntity>>

    /**
     * Reads enterprise details keyed by customer_id. The add and edit calls below write to
     * enterprise_info with POST and PUT and parse the reply as Data.
     */
    @GET("/customer_manage/info/enterprise_info_by_customer")
    fun requestOrganizationDetail(@Query("customer_id") customerId: String): Flowable<Response<OrganizationDetailBean>>

    @POST("/customer_manage/info/enterprise_info")
    fun requestAddEnterpriseInfo(@Body body: HashMap<String, Any>): Flowable<Response<Data>>

    @PUT("/customer_manage/info/enterprise_info")
    fun requestEditEnterpriseInfo(@Body body: HashMap<String, Any>): Flowable<Response<Data>>

    @DELETE("/customer_manage/info/contact")
    fun requestDeleteContact(@Query("id") contactId: String): Flowable<Response<NoBodyEntity>>

    /**
     * 查询所有跟进状态 和 成交状态 和 跟进记录
     */
    @GET("/customer_manage/category")
    fun requestTagDevelopOrSigningStateOrList(@Query("type") type: Int): Flowable<Response<ArrayList<SingleItemBean>>>

    // 添加记录
    @POST("/customer_manage/info/record")
    fun requestSituationRecord(@Body body: HashMap<String, Any>): Flowable<Response<NoBodyEntity>>

    // 加载跟进记录
    @POST("/customer_manage/info/record/list")
    fun requestFollowUpRecord(@Body body: HashMap<String, Any>): Flowable<Response<ResponseRecordInfo>>

    // 添加评论
    @POST("/customer_manage/info/record/message")
    fun requestAddComment(@Body body: HashMap<String, Any>): Flowable<Response<RecordInfo>>

    // 删除评论
    @DELETE("/customer_manage/info/record/message")
    fun requestDeleteComment(@Query("id") id: String): Flowable<Response<RecordInfo>>

    /**
     * history is sent as a string, exactly as the caller formats it.
     */
    @GET("/announcement/show_valid")
    fun requestLawFirmNoticeList(@Query("history") history: String): Flowable<Response<ArrayList<LawFirmNoticeBean>>>

    @GET("/announcement/details")
    fun requestLawFirmNoticeDetails(@Query("announcement_id") id: String): Flowable<Response<LawFirmNoticeBean>>

    /**
     * Year, month and day views each post a filter map to their own path. The year view returns
     * plain strings, the month view MonthCalendarBean entries, and the day view one
     * CalendarEventBean from the v2 path.
     */
    @POST("/calendars/year")
    fun requestYearCalendar(@Body body: HashMap<String, Any>): Flowable<Response<ArrayList<String>>>

    @POST("/calendars/month")
    fun requestMonthCalendar(@Body body: HashMap<String, Any>): Flowable<Response<ArrayList<MonthCalendarBean>>>

    @POST("/calendars/v2/day")
    fun requestDayCalendar(@Body body: HashMap<String, Any>): Flowable<Response<CalendarEventBean>>

    /**
     * Sends the whole CalendarConfigBean as the PUT body.
     */
    @PUT("/calendars/calendar_user/config")
    fun requestCalendarConfig(@Body calendarConfigBean: CalendarConfigBean): Flowable<Response<NoBodyEntity>>

    /**
     * With no argument the source query is "index", so requestFilterInfo() requests
     * calendaropt?source=index.
     */
    @GET("/apiweb/calendars/calendaropt")
    fun requestFilterInfo(@Query("source") source: String = "index"): Flowable<Response<ArrayList<CalendarFilterBean>>>

    @GET("/bsm/publicity_config")
    fun loadFestivalImageConfig(): Flowable<Response<FestivalImageConfig>>

    /**
     * The calendaropt path carries four verbs. GET lists filter entries, POST creates a calendar
     * book from a map and returns it, PUT updates from a CalendarBook, and DELETE removes by the
     * id query value.
     */
    @POST("/apiweb/calendars/calendaropt")
    fun requestAddCalender(@Body hashMap: HashMap<String, Any>): Flowable<Response<CalendarBook>>

    @DELETE("/apiweb/calendars/calendaropt")
    fun requestDeleteCalender(@Query("id") id: String): Flowable<Response<NoBodyEntity>>

    @PUT("/apiweb/calendars/calendaropt")
    fun requestEditCalender(@Body calendarBook: CalendarBook): Flowable<Response<NoBodyEntity>>

    /**
     * 分享我的日历
     */
    @POST("/apiweb/calendars/sharecalendar")
    fun requestShareCalendar(@Body shareCalendarInfo: ShareCalendarInfo): Flowable<Response<NoBodyEntity>>

    /**
     * Lists the members of a shared calendar, keyed by the id query value.
     */
    @GET("/apiweb/calendars/calendarshareuser")
    fun requestShareUsers(@Query("id") id: String): Flowable<Response<ArrayList<MemberBean>>>

    /**
     * POST without a body parameter, so Retrofit sends an empty body; the reply is parsed straight
     * into a Boolean.
     */
    @POST("/user/weike_approve")
    fun requestAuthorize():Flowable<Response<Boolean>>

    /**
     * Unlike the other calls, the result is wrapped twice, in Response and in ApiResponse, so
     * callers check the HTTP status and then unwrap the SysConfigVO from ApiResponse; the code
     * query selects the entry.
     */
    @GET("/sysConfig/getSystemConfigByCode")
    fun fetchNewCustomerShareScope(@Query("code") code: String):Flowable<Response<ApiResponse<SysConfigVO>>>

}
