// Stands in for the app's backend API server, which cannot be had: a plain in-memory HTTP server
// on 127.0.0.1 that answers the paths the app calls (ROUTES below), in the app's envelope
// {code, msg, data} or a bare body, from the seed file stubs/server/resources/standin-seed.json.
package com.sysator.cicada.standin

import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

enum class FirmStatus { PAID, TRIAL, UNPAID, EXPIRED }

/**
 * One line per call: `METHOD /path/{var} collection operation shape [open]`.
 * - collection: the in-memory list the operation works on; for `seed`, the key of a fixed
 *   document under "docs" in the seed file.
 * - operation: list (equal-key filter on query keys the items have; pages by current/size and
 *   the app's other page keys), get, create, update, delete (the item named by {id}, an "id" query
 *   or body key, or id lists in the body), action (merges the body into the named items, else
 *   appends the request as a record), seed, or an extra of `ops` (token, festival, own, sources, codes).
 * - shape: env {code:0,msg,data}, bare (body as is), page (env of {current,size,total,records}),
 *   msgs {totalCount,data}.
 * - open: answered without a bearer token; all other lines need a token from /oauth2/token.
 * An area adds the calls its jobs make as lines here.
 */
private val ROUTES = """
POST /oauth2/token                        -             token    bare open
GET  /bsm/publicity_config                -             festival bare open
GET  /bsm/appversion/check                app_versions  latest   bare open
GET  /data-config/common-config.json      common_config seed     bare open
GET  /notify/login_ver_code               sms           action   env  open
GET  /user/own                            members       own      env
PUT  /user/own                            members       own      env
GET  /case/user_source                    members       sources  bare
GET  /project-api/firm/getProjectUserAuth members       codes    env
GET  /user/law_firm_user_list             members       list     env
GET  /messages                            messages      inbox    msgs
PUT  /messages/status                     messages      read     env
POST /messages/status/all                 messages      read     env
POST /messages/delete                     messages      delete   env
POST /statistics/function_data            statistics    action   env
POST /support_center/feedback             feedback      create   env
GET  /sysConfig/getSysConfig              sysconfig     list     env
PUT  /sysConfig/updateSysConfig           sysconfig     set      env
GET  /project-api/project/count           projects      project_count env
GET  /statistics/user/customer            crm_customers customer_count env
GET  /caseSource/getCaseSourceStatistics  case_sources  cs_statistics env
GET  /calendars/lately_calendar_event     calendar_events next_event env
GET  /announcement/show_valid             announcements list     bare
GET  /calculators/brief_fee               fees          brief_fee bare
GET  /user/appointment                     appointments  booking  env
POST /user/appointment                    appointments  action   env
GET  /apiweb/calendars/private_calendar_book calendar_books books bare
GET  /apiweb/calendars/calendaropt        calendar_books filter  bare
POST /calendars/event/create              calendar_events event  bare
POST /calendars/v2/day                    calendar_events day    bare
POST /calendars/month                     calendar_events month  bare
POST /calendars/year                      calendar_events year   bare
PUT  /calendars/calendar_user/config      calendar_config action bare
GET  /timing/control                      timers        timer    env
POST /timing/control                      timers        timer_start env
POST /timing/handle                       timers        timer_handle env
DELETE /timing/control                    timers        timer_cancel env
PUT  /timing/control                      timings       timing   env
GET  /app/journal                         journals      journal  bare
POST /app/journal                         journals      journal_add bare
PUT  /app/journal                         journals      journal_edit bare
GET  /app/journal/date                    journals      journal_dates bare
POST /project-api/task/list               project_tasks tasks    env
GET  /project-api/project/task/{taskId}/done project_tasks task_done env
POST /knowledge/node/v2/getChildNodeList  project_types seed     env
POST /project-api/project/page            projects      projects page
GET  /project-api/project/init            projects      newid    env
GET  /project-api/firm/getProjectConfig   project_config seed    env
POST /examine/approve/v2/getSwitchDetail  approval_switches switch env
POST /project-api/project/add             projects      addproject env
GET  /customer_manage/getCustomerListByPage customers   pcustomers counted
POST /conflict/project/v2/getConflictInfo projects      conflict env
GET  /user/searchUsers                    members       list     env
POST /customer_manage/info/{scope}/list   crm_customers crm_list results
POST /customer_manage/info/customer_exists crm_customers crm_exists bare
POST /customer_manage/info                crm_customers crm_create bare
GET  /customer_manage/category            crm_categories list    bare
GET  /apiweb/approve/approve_list         approvals     approvals bare
POST /apiweb/approve/approve_operation    approvals     approve  bare
GET  /adapters/finance/approve_type_list  approve_types seed     bare
GET  /adapters/finance/get_random_id      finance_ids   newcode  bare
GET  /apiweb/approve/user_need_approve    approve_processes needapprove bare
POST /apiweb/approve/income               incomes       create   bare
POST /apiweb/approve/invoice              invoices      create   bare
POST /apiweb/approve/new_approve          finance_approvals create bare
GET  /sysator_yuandian/token              yuandian_token seed    env
GET  /app/journal/teaminfo                members       log_team bare
POST /app/journal/comment                 journals      journal_comment bare
POST /timing/list                         timings       timing_list env
POST /timing/operation                    timings       tdelete  env
POST /apiweb/calendars/calendaropt        calendar_books book_add bare
PUT  /apiweb/calendars/calendaropt        calendar_books update  bare
DELETE /apiweb/calendars/calendaropt      calendar_books delete  bare
POST /apiweb/calendars/sharecalendar      calendar_books action  bare
GET  /apiweb/calendars/calendarshareuser  calendar_books book_users bare
GET  /apiweb/calendars/calendareventdetail calendar_events get   bare
PUT  /calendars/event/complete            calendar_events event_done bare
PUT  /calendars/event/title               calendar_events event_title bare
DELETE /apiweb/calendars/calendarevent    calendar_events delete bare
GET  /ocr/service                         ocr_jobs      ocr_status bare
PUT  /calendars/event/reminder            calendar_events event_remind bare
PUT  /calendars/event/book                calendar_events event_book bare
GET  /notify/password/ver_code            sms           action   env
PUT  /user/password                       members       password env
GET  /user/logout                         members       logoff   bare
POST /user/perfection_user                members       perfect  env
GET  /apk/{id}                            app_versions  get      bare open
GET  /user/own/head_image                 avatar_uploads avatar  env
GET  /user/other_law_firm_user            members       list     bare
GET  /apiweb/case/taskmembers             members       list     bare
GET  /adapters/finance/contract           finance_contracts fin_list results
PUT  /adapters/finance/contract_operation finance_contracts fin_operate bare
GET  /adapters/finance/stamp              finance_stamps fin_list results
GET  /adapters/finance/invoice            finance_invoices fin_list results
GET  /adapters/finance/income             finance_incomes fin_list results
GET  /adapters/finance/expend             finance_expends fin_list results
GET  /apiweb/approve/finnacial_detail     finance_contracts fin_detail bare
POST /apiweb/approve/urge                 finance_urges action   bare
POST /apiweb/approve/expend               finance_expends create bare
GET  /adapters/finance/available_finance_option/list finance_options list bare
GET  /calculators/lawsuit_limit/is_allow_select_next_year - seed env
GET  /calculators/lawsuit_limit           -             deadline bare
GET  /calculators/delay_interest          rates         delay_interest bare
GET  /case_source/case_introducer         case_introducers list   bare
POST /case_source/cooperation_case_source case_cooperations create bare
POST /case_source/find_case_source        case_offers   create   bare
GET  /customer_manage/info/detail         crm_customers crm_detail bare
POST /customer_manage/info/record         crm_records   crm_record bare
POST /customer_manage/info/record/message crm_records   crm_comment bare
DELETE /customer_manage/info/record/message crm_records crm_uncomment bare
PUT  /customer_manage/info/batch_operation crm_customers crm_batch bare
GET  /customer_manage/info/enterprise_info_by_customer crm_enterprises list bare
POST /customer_manage/info/enterprise_info crm_enterprises create bare
POST /customer_manage/info/contact       crm_customers crm_contact_add bare
PUT  /customer_manage/info/contact       crm_customers crm_contact_edit bare
DELETE /customer_manage/info/contact     crm_customers crm_contact_delete bare
GET  /extend_service/xiaofa/get_company_list companies company_list bare
GET  /extend_service/xiaofa/get_company_info companies company_info bare
PUT  /file/delete                         files         delete   env
POST /caseSource/getCaseSourceList        case_sources  pool     page
GET  /caseSource/getNewestSignatureCaseList signed_cases list    env
POST /case/prolist                        law_cases     prolist  results
GET  /case/pro/searchconf                 project_filter seed    bare
GET  /user/own/version_model_prompt       version_prompt seed    bare
GET  /project-api/project/getCoopProjectList coop_projects list  env
GET  /file/view_url                       files         view_url bare
GET  /auto_number/has_auto_number         auto_numbers  has_rule bare
POST /apiweb/case/labelinfos              project_groups label    bare
PUT  /apiweb/case/labelinfos              project_groups label    env
POST /file/project                        files         dir      bare
GET  /apiweb/case/pro/details             chat_projects detail   bare
GET  /case/iscoworker                     chat_projects coworker bare
POST /messages/contact/join               chat_rooms    join     bare
POST /messages/contact/talk               chat_messages talk     bare
POST /messages/contact/history            chat_messages history  bare
POST /messages/project/history            chat_messages phistory bare
GET  /messages/user/status                chat_messages readers  bare
GET  /project-api/project/{id}             projects      get      env
GET  /project-api/project/{id}/module      project_modules seed   env
POST /project-api/project/archive          projects      archive  env
POST /project-api/project/stop             projects      stop     env
POST /project-api/project/activate         projects      activate env
POST /project-api/project/invalid          projects      invalid  env
POST /project-api/project/advanceCreate    projects      advanceCreate env
GET  /project-api/project/deleteAdvanceProject/{id} projects delete env
POST /project-api/project/mini/update      projects      pupdate  env
GET  /project-api/project/file/child       project_files pfiles   env
GET  /project-api/project/file/createFolder project_files pfolder env
GET  /project-api/project/stage/stageAndTaskList project_stages stages env
POST /project-api/project/stage            project_stages addstage env
POST /project-api/project/task             project_tasks addtask  env
GET  /project-api/project/{projectId}/getCustomer projects pcustomer env
POST /conflict/project/v2/getConflictInfoByProjectId projects pconflict env
POST /project-api/project/updateCustomer   projects      pcustomer_edit env
GET  /timing/cooperate/project_work_hour_overview timings ptime_sum env
GET  /timing/cooperate/project_work_hour_list     timings ptimes   env
GET  /timing/detail                        timings       tdetail  env
GET  /project-api/project/{projectId}/getApprovalLog project_logs plog env
GET  /project-api/project/{projectId}/getProjectLog  project_logs plog env
POST /calculators/tax                     -             income_tax bare
GET  /calculators/latest_lpr              rates         latest_lpr bare
POST /calculators/bank_loans              -             bank_loans bare
GET  /calculators/liquidated_damages      rates         penal_sum bare
GET  /calculators/lawyer_fees             lawyer_fee_standards lawyer_fees bare
GET  /statistics/team_member/overview/detail firm_tasks   firm_overview bare
GET  /statistics/team_member/frequentlywork firm_tasks    firm_work bare
GET  /adapters/finance/lawfirm_statistic   firm_contracts firm_finance bare
GET  /apiweb/approve/approve_details      approvals     approval_detail bare
GET  /auto_number/list                    auto_numbers  list     bare
GET  /adapters/finance/financial_detail   finance_contracts fin_manage bare
PUT  /adapters/finance/stamp_operation    finance_stamps fin_operate bare
PUT  /adapters/finance/invoice_operation  finance_invoices fin_operate bare
GET  /adapters/finance/get_income_record  finance_incomes list   bare
PUT  /adapters/finance/income_operation   finance_incomes fin_operate bare
GET  /apiweb/approve/approve_config       approve_processes process bare
GET  /apiweb/approve/fast_reply           fast_replies  replies  bare
GET  /apiweb/approve/fin_total            finance_contracts fin_total bare
PUT  /customer_manage/info                crm_customers crm_edit   bare
GET  /adapter/case/pro/customer/list      crm_project_links crm_projects bare
GET  /adapter/case/prolist_page_simple    projects      proj_search bare
GET  /adapter/case/pro/stage_task/list    project_stages list    bare
POST /adapter/case/stage/task/detail      stage_tasks   task_add bare
GET  /adapter/case/upgrade_status         projects      upgrade  bare
PUT  /timing/operation                     timings       tedit    env
GET  /case/pro/comments                   case_records  list     results
POST /case/pro/comments                   case_records  create   bare
GET  /case/pro/hastemplate                case_stages   has_stages bare
GET  /case/stage                          case_stages   case_stages bare
POST /case/stage                          case_stages   stage_add bare
POST /case/stage/sort                     case_stages   stage_sort env
GET  /case/pro/template                   case_templates templates bare
POST /case/pro/template                   case_templates apply_template env
GET  /case/stage/task                     stage_tasks   stage_tasks bare
GET  /apiweb/case/pro/stage/permission    stage_tasks   task_rights bare
PUT  /case/stage/task/detail              stage_tasks   task_update env
PUT  /case/stage                          case_stages   stage_update env
DELETE /case/stage                        case_stages   stage_delete env
GET  /user/lawyer_card                    lawyer_cards  card     env
POST /user/lawyer_card                    lawyer_cards  card_save env
GET  /caseSource/apply                    case_applies  case_apply env
POST /caseSource/getUserCaseSourceList    case_applies  my_sources page
GET  /caseSource/getUserCaseSourceStatistics case_applies my_counts env
GET  /caseSource/getCaseSourceDetail       case_applies  cs_detail env
GET  /caseSource/getCaseApplyRecord       case_applies  cs_applied env
PUT  /caseSource/updateCaseSourceStatus   case_applies  cs_status env
GET  /caseSource/feedback/record          case_feedback cs_feedback env
POST /caseSource/feedback/add             case_feedback cs_feedback_add env
GET  /project-api/project/{id}/getProjectCase case_sheets case_sheet env
POST /knowledge/detail/v2/searchDetail    case_info_templates case_tpls env
POST /project-api/project/saveCase        case_sheets   case_save env
GET  /sysConfig/getSystemConfigByCode     sysconfig     sys_code env
PUT  /adapters/finance/expend_operation   finance_expends fin_operate bare
GET  /project-api/project/finance/getIncome finance_incomes fin_income env
DELETE /apiweb/approve/delete_finance      -             fin_delete bare
POST /apiweb/case/batchaddlabel           law_cases     add_label env
GET  /case/labelremark                    project_groups label_remark bare
GET  /file/get_node_by_folder_id          files         node_dir bare
GET  /case/stage/task/detail              stage_tasks   task_detail bare
GET  /apiweb/case/pro/task/permission     stage_tasks   task_perm bare
GET  /case/stage/task/record              task_records  list     results
GET  /case/stage/task/comment             task_comments list     results
DELETE /case/stage/task/detail            stage_tasks   task_delete env
GET  /project-api/project/{id}/finance      coop_contracts pfin_sum env
GET  /project-api/project/{projectId}/finance/getContractList coop_contracts pfin_list env
GET  /project-api/project/{projectId}/finance/getSealList coop_seals pfin_list env
GET  /project-api/project/{projectId}/finance/getIncomeList coop_incomes pfin_list env
GET  /project-api/project/{projectId}/finance/getInvoiceList coop_invoices pfin_list env
GET  /project-api/project/{projectId}/finance/getExpenditureList coop_expenditures pfin_list env
POST /project-api/project/finance/addContract coop_contracts pfin_add env
POST /project-api/project/finance/updateContract coop_contracts pfin_edit env
GET  /project-api/project/finance/getContract coop_contracts pfin_get env
GET  /project-api/project/finance/urgeContractApproval coop_contracts pfin_urge env
GET  /project-api/project/finance/withdrawContractApproval coop_contracts pfin_recall env
GET  /project-api/project/finance/deleteContract coop_contracts pfin_delete env
POST /examine/approve/v2/getEventList     coop_approvals ev_list  env
POST /examine/approve/v2/getEventDetail   coop_approvals ev_detail env
POST /examine/approve/v2/operateEvent     coop_approvals ev_operate env
POST /examine/approve/v2/urgeEvent        coop_approvals ev_urge  env
POST /examine/approve/v2/withdrawEvent    coop_approvals ev_recall env
GET  /project-api/finance/getFinanceExecuteRecords coop_execute_records list env
POST /case/information/app                case_registrations reg_info bare
POST /knowledge/detail/v2/getDetailList   case_forms    reg_forms env
PUT  /case/information                    case_registrations reg_choose bare
GET  /case/procategory                    case_categories categories bare
GET  /user/visible_orgs                   firm_orgs     list     bare
POST /apiweb/case/newpro                  law_cases     newpro   bare
GET  /case/pro/members                    chat_projects pro_members bare
POST /apiweb/case/pro/favorite            chat_projects pro_star bare
DELETE /apiweb/case/pro/favorite          chat_projects pro_unstar bare
POST /case/stage/task/sort                stage_tasks   task_sort env
POST /file/folder                         files         folder_add env
PUT  /file/rename                         files         node_rename env
POST /file/node_repeat_name               files         repeat_name bare
POST /file/move                           files         node_move env
POST /apiweb/case/stage/task/comment      task_comments task_comment bare
DELETE /case/stage/task/comment           task_comments delete   env
POST /case/stage/task/checkinfo           task_checks   check_add bare
PUT  /case/stage/task/checkinfo           task_checks   check_update env
DELETE /case/stage/task/checkinfo         task_checks   check_delete env
POST /case/stage/task/assignee            stage_tasks   task_people env
POST /case/stage/task/focuses             stage_tasks   task_people env
GET  /apiweb/case/pro/memberstoshow       members       list     bare
GET  /adapter/case/labelinfos             project_groups labels  bare
DELETE /apiweb/case/labelinfos            project_groups label_delete env
POST /case/pro/classify_count             law_cases     classify bare
GET  /dict/cause/type                     cause_types   list     env
GET  /dict/area                           areas         areas    env
POST /file/task_file                      task_files    task_link env
DELETE /file/task_file                    task_files    task_unlink env
GET  /customer_manage/info/simple         crm_customers list     bare
POST /apiweb/case/pro/details             chat_projects pro_update env
GET  /file/upload                         file_uploads  oss_upload bare
POST /file/upload/callback                file_uploads  oss_callback bare open
GET  /file/task_file                      task_files    task_attached bare
POST /case/stage/task/detail              stage_tasks   stage_task_add bare
"""

private typealias Item = MutableMap<String, Any?>

class StandInServer private constructor(private val seedText: String) {
    private class Fail(val status: Int, val code: Int, msg: String) : Exception(msg)
    private class Page(val items: List<Item>, val total: Int, val current: Int, val size: Int)
    private class Call(val vars: Map<String, String>, val query: Map<String, String>, val body: Item,
                       val items: MutableList<Item>, val coll: String, val member: Item?)
    private class Route(val method: String, val parts: List<String>, val coll: String, val op: String,
                        val shape: String, val open: Boolean)

    private val gson = GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val baseUrl = "http://127.0.0.1:${http.address.port}/"
    /** "METHOD /path" of every request, in order. */
    val requests: MutableList<String> = CopyOnWriteArrayList()
    @Suppress("UNCHECKED_CAST")
    private val seed = gson.fromJson(seedText, Map::class.java) as Map<String, Any?>
    @Suppress("UNCHECKED_CAST")
    val collections = HashMap(seed["collections"] as Map<String, MutableList<Item>>)
    @Suppress("UNCHECKED_CAST")
    private fun part(key: String) = seed[key] as Map<String, Any?>
    private val tokens = HashMap<String, Item>()
    private val refreshTokens = HashMap<String, Item>()
    private var seq = 9000
    @Volatile private var status = FirmStatus.UNPAID
    /** Image URL answered by GET /bsm/publicity_config; none by default. */
    @Volatile var festivalImageUrl: String? = null

    /** Only a test's own call lifts the purchase check; sign-in answers as for an unpaid firm until then. */
    fun setFirmStatus(s: FirmStatus) { status = s }

    /** Forgets the access tokens it gave out (and the refresh tokens too), as when they expire. */
    fun expireTokens(refreshToo: Boolean = false) { tokens.clear(); if (refreshToo) refreshTokens.clear() }

    /** Back to the seed data, an unpaid firm and no festival image, as a server just started. */
    @Suppress("UNCHECKED_CAST")
    fun reset() {
        collections.clear()
        collections.putAll((gson.fromJson(seedText, Map::class.java) as Map<String, Any?>)["collections"] as Map<String, MutableList<Item>>)
        tokens.clear(); refreshTokens.clear(); requests.clear()
        status = FirmStatus.UNPAID
        festivalImageUrl = null
    }

    fun stop() = http.stop(0)

    private val pageNo = listOf("current", "page", "pageIndex", "page_index", "pageNum")
    private val pageSize = listOf("size", "pageSize", "page_size")

    private val ops: Map<String, (Call) -> Any?> = mapOf(
        "list" to { c -> page(c, c.items.filter { i -> c.query.all { (k, v) -> k in pageNo || k in pageSize || !i.containsKey(k) || "${i[k]}" == v } }) },
        "get" to { c -> targets(c).firstOrNull() ?: throw Fail(404, 404, "not found") },
        "create" to { c -> LinkedHashMap(c.body).also { it.putIfAbsent("id", "${++seq}"); c.items += it } },
        "update" to { c -> targets(c).onEach { it.putAll(c.body) }.firstOrNull() ?: throw Fail(404, 404, "not found") },
        "delete" to { c -> val t = targets(c); c.items.removeIf { i -> t.any { it === i } }; null },
        "action" to { c -> val t = targets(c); if (t.isEmpty()) c.items += LinkedHashMap<String, Any?>(c.vars + c.query + c.body) else t.forEach { it.putAll(c.body) }; null },
        "seed" to { c -> part("docs")[c.coll] },
        "latest" to { c -> c.items.maxByOrNull { (it["versionCode"] as Number).toLong() } },
        "inbox" to { c -> page(c, c.items.filter { i -> listOf("type" to "Type", "readStatus" to "ReadStatus").all { (q, k) -> c.query[q].let { it == null || it == (if (q == "type") "0" else "2") || "${i[k]}" == it } } }) },
        "read" to { c -> val ids = (c.body["MsgIDs"] as? List<*>)?.map { "$it" }; c.items.filter { ids == null || "${it["ID"]}" in ids }.forEach { it["ReadStatus"] = c.body["MsgStatus"] ?: 1L }; null },
        "token" to ::token,
        "festival" to { mapOf("publicity_image" to festivalImageUrl) },
        "own" to { c -> if (c.member!!["lawFirmId"] == "0") throw Fail(401, 90012, "还未加入团队或律所"); c.member.putAll(c.body); profile(c.member) },
        "booking" to { c -> mapOf("book_status" to if (c.items.any { "${it["user_id"]}" == c.query["user_id"] }) 1 else 0) },
        "sources" to { c -> codes(c.member!!, "projectPermissions").map { mapOf("code" to it, "read" to true, "write" to true, "owned" to true) } },
        "codes" to { c -> codes(c.member!!, "projectPermissions") },
        "brief_fee" to ::briefFee,
        "deadline" to { c -> Calculators.deadline(c.query) },
        "delay_interest" to { c -> Calculators.delayInterest(c.query, c.items) },
        "income_tax" to { c -> Calculators.incomeTax(c.body) },
        "latest_lpr" to { c -> Calculators.latestLpr(c.items) },
        "bank_loans" to { c -> Calculators.bankLoans(c.body) },
        "penal_sum" to { c -> Calculators.penalSum(c.query, c.items) },
        "lawyer_fees" to { c -> Calculators.lawyerFees(c.query, c.items) },
        "firm_overview" to { c -> Calculators.firmOverview(c.items) },
        "firm_work" to { c -> Calculators.firmWork(c.items) },
        "firm_finance" to { c -> Calculators.firmFinance(c.query, c.items) },
        "books" to { c -> c.items.map { mapOf("id" to it["id"], "calenderId" to it["calendar_id"], "name" to it["calendar_name"]) } },
        "filter" to { c -> c.items.partition { "${it["share_user_id"] ?: ""}".isEmpty() }.toList().mapIndexed { i, b ->
            mapOf("name" to listOf("我的日历", "共享日历")[i], "sort" to i + 1, "calendar_book_type" to 1, "calendar_book" to b) } },
        "upgrade" to { c -> mapOf("status" to (c.items.firstOrNull { "${it["id"]}" == c.query["project_id"] }?.get("upgradeStatus") ?: 0)) },
        "task_add" to { c -> LinkedHashMap(c.body).also { it["id"] = "${++seq}"; c.items += it }["id"] },
        "event" to { c -> val b = c.body
            val book = collections["calendar_books"].orEmpty().firstOrNull { "${it["id"]}" == "${b["book"]}" }
            c.items += linkedMapOf("id" to "${++seq}", "title" to b["title"], "start_time" to b["starttime"], "end_time" to b["endtime"],
                "is_all_day" to b["isallday"], "is_end_time" to b["isendtime"], "calendar_id" to b["book"], "calendar_name" to book?.get("calendar_name"),
                "calendar_color" to (book?.get("calendar_color") ?: 1), "address" to b["address"], "note" to b["note"], "remind" to b["reminder"],
                "task_id" to "0", "event_type" to 1, "user_id" to c.member!!["id"], "user_name" to c.member["name"], "complete_status" to 0,
                "create_time" to SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())); null },
        "day" to { c -> val d = "${c.body["day_date"]}"
            c.items.filter { "${it["start_time"]}".take(10) <= d && d <= "${it["end_time"]}".take(10) }.let { mapOf("count" to it.size, "results" to it) } },
        "month" to { c -> val m = "${c.body["month_date"]}".split('-').let { "%s-%02d".format(it[0], it[1].toInt()) }
            c.items.filter { "${it["start_time"]}".take(7) <= m && m <= "${it["end_time"]}".take(7) } },
        "timer" to { c -> mine(c).firstOrNull() ?: mapOf("exist" to false, "status" to 2) },
        "timer_start" to { c -> c.items.removeAll(mine(c)); c.items += linkedMapOf("user_id" to c.member!!["id"], "exist" to true, "status" to 0,
            "work_hour" to 0L, "since" to System.currentTimeMillis(), "begin_time" to SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())); null },
        "timer_handle" to { c -> mine(c).forEach { t -> val now = System.currentTimeMillis()
            if (t["status"] == 0) t["work_hour"] = (t["work_hour"] as Long) + (now - t["since"] as Long) / 1000
            t["status"] = if ("${c.body["handle_type"]}" == "1") 1 else 0; t["since"] = now }; null },
        "timer_cancel" to { c -> c.items.removeAll(mine(c)); null },
        "timing" to { c -> collections["timers"]?.removeIf { it["user_id"] == c.member!!["id"] }
            c.items += LinkedHashMap(c.body).also { it["id"] = "${++seq}"; it["user_id"] = c.member!!["id"] }; null },
        "journal" to { c -> val u = uid(c); c.items.firstOrNull { it["user_id"] == u && it["date"] == c.query["date"] } ?: mapOf("id" to "", "content" to "") },
        "journal_add" to { c -> c.items += linkedMapOf("id" to "${++seq}", "user_id" to c.member!!["id"], "date" to c.body["date"],
            "content" to c.body["content"], "is_summaries" to c.body["is_summaries"]); null },
        "journal_edit" to { c -> c.items.filter { it["id"] == c.body["journal_id"] && it["user_id"] == c.member!!["id"] }
            .forEach { it["content"] = c.body["new_content"]; it["is_summaries"] = c.body["is_summaries"] }; null },
        "log_team" to { c -> c.items.filter { it["lawFirmId"] == c.member!!["lawFirmId"] && it["id"] != c.member["id"] }.map { mapOf("id" to it["id"], "user_name" to it["name"]) } },
        "journal_comment" to { c -> c.items.filter { it["id"] == c.body["journal_id"] }.forEach { j ->
            @Suppress("UNCHECKED_CAST") val all = (j.getOrPut("comment_info") { linkedMapOf("total" to 0, "comment_info" to ArrayList<Any?>()) } as MutableMap<String, Any?>)
            @Suppress("UNCHECKED_CAST") (all["comment_info"] as MutableList<Any?>) += mapOf("id" to "${++seq}", "user_id" to c.member!!["id"], "user_name" to c.member["name"],
                "content" to c.body["content"], "create_date" to SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date()))
            all["total"] = (all["comment_info"] as List<*>).size }; null },
        "timing_list" to { c -> val scope = listOf("project_id", "task_id").filter { "${c.body[it] ?: ""}".isNotEmpty() }
            val u = "${c.body["search_user_id"] ?: ""}".takeIf { it != "0" && it.isNotEmpty() } ?: c.member!!["id"].takeIf { scope.isEmpty() }
            val day = { t: Item -> "${t["create_time"] ?: t["begin_time"]}".take(10) }
            val (from, to) = listOf("begin_time", "end_time").map { "${c.body[it] ?: ""}" }
            val mineInRange = c.items.filter { (u == null || it["user_id"] == u) && scope.all { k -> "${it[k]}" == "${c.body[k]}" } && (from.isEmpty() || day(it) >= from) && (to.isEmpty() || day(it) <= to) }
            mapOf("is_super" to false, "cumulative_work_hour" to mineInRange.filter { day(it) == SimpleDateFormat("yyyy-MM-dd").format(Date()) }.sumOf { (it["work_hour"] as? Number)?.toLong() ?: 0L },
                "result" to mineInRange.map { it + mapOf("create_time" to (it["create_time"] ?: it["begin_time"]),
                    "user_info" to person(it["user_id"])) }) },
        "book_add" to { c -> LinkedHashMap(c.body).also { it["id"] = "${++seq}"; it["is_share_colleague"] = if (it["is_share_colleague"] == true) 1 else 0; it["calendar_id"] = it["id"]; it["calendar_type"] = 1; it["checked"] = true; c.items += it } },
        "book_users" to { c -> (targets(c).firstOrNull()?.get("to_user") as? List<*>).orEmpty().map { u -> (u as Map<*, *>).let { mapOf("id" to it["user_id"], "username" to it["user_name"]) } } },
        "event_done" to { c -> targets(c).forEach { it["complete_status"] = if (c.body["status"] == true) 1 else 0 }; mapOf("status" to c.body["status"]) },
        "event_title" to { c -> targets(c).forEach { it["title"] = c.body["title"] }; mapOf("title" to c.body["title"]) },
        "ocr_status" to { c -> mapOf("status" to (c.items.firstOrNull { it["id"] == c.query["ocr_id"] }?.get("status") ?: 0)) },
        "event_remind" to { c -> targets(c).forEach { it["remind"] = c.body["reminder"] }; null },
        "event_book" to { c -> val book = collections["calendar_books"].orEmpty().first { "${it["calendar_id"]}" == "${c.body["calendar_id"]}" }
            c.items.filter { it["id"] == c.body["id"] }.forEach { it["calendar_id"] = book["calendar_id"]; it["calendar_name"] = book["calendar_name"] }; mapOf<String, Any?>() },
        "journal_dates" to { c -> val u = uid(c); mapOf("date_list" to c.items.filter { it["user_id"] == u }.map { "${it["date"]}" }
            .filter { it >= "${c.query["start_date"]}" && it <= "${c.query["end_date"]}" }) },
        "tasks" to { c -> val now = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
            val done = { t: Item -> "${t["taskStatus"]}" == "1" }
            val late = { t: Item -> !done(t) && !(t["endDate"] as String?).isNullOrEmpty() && "${t["endDate"]} ${t["endTime"] ?: "23:59:59"}" < now }
            val all = c.items.filter { "${it["taskName"]}".contains("${c.body["searchValue"] ?: ""}") }
            val pick = when ("${c.body["scope"]}".substringBefore('.')) { "1" -> all.filter { !done(it) && !late(it) }; "2" -> all.filter(late); "3" -> all.filter(done); else -> all }
            val cur = "${c.body["current"] ?: 1}".substringBefore('.').toInt(); val size = "${c.body["size"] ?: 20}".substringBefore('.').toInt()
            mapOf("current" to "$cur", "size" to "$size", "total" to pick.size, "records" to pick.drop((cur - 1) * size).take(size),
                "upcomingCount" to all.count { !done(it) && !late(it) }, "overdueCount" to all.count(late)) },
        "task_done" to { c -> c.items.filter { it["taskId"] == c.vars["taskId"] }.forEach { it["taskStatus"] = c.query["taskStatus"]?.toInt() ?: 1
            it["finishTime"] = SimpleDateFormat("yyyy-MM-dd").format(Date()) }; null },
        "year" to { c -> c.items.map { "${it["start_time"]}".take(10) }.filter { it.startsWith("${c.body["year_date"]}") }.distinct() },
        "newid" to { "${++seq}" },
        "has_rule" to { c -> mapOf("has_auto_number" to c.items.any { "${it["type"]}" == c.query["type"] && it["enabled"] == true }) },
        "label" to { c -> val b = c.body; val id = b["label_id"]
            if (c.items.any { it["label_name"] == b["label_name"] && it["id"] != id }) throw Fail(400, 400, "标签重复")
            val g = c.items.firstOrNull { it["id"] == id } ?: linkedMapOf<String, Any?>("id" to "${++seq}").also { c.items += it }
            g.putAll(b.filterKeys { it != "label_id" && it != "project_id" }); g },
        "dir" to { c -> val f = c.query + c.body.mapValues { "${it.value}" }; val k = f["search"].orEmpty()
            val hits = c.items.filter { "${it["project_id"]}" == f["project_id"] && (if (k.isEmpty()) it["pid"] == null else "${it["name"]}".contains(k)) }
            listing(c, hits, f["project_id"], null) },
        "view_url" to { c -> val f = c.items.firstOrNull { it["id"] == c.query["file_id"] } ?: throw Fail(404, 404, "not found")
            mapOf("url" to mapOf("file_id" to f["id"], "file_name" to f["name"], "file_type" to f["file_icon"], "open_url" to "${baseUrl}file/view?file_id=${f["id"]}",
                "access_token" to UUID.randomUUID().toString(), "access_token_ttl" to "3600")) },
        "projects" to { c -> val f = c.query + c.body.mapValues { "${it.value}" }; val s = f["projectStatus"]; val k = f["searchValue"]
            page(Call(c.vars, f, c.body, c.items, c.coll, c.member), c.items.filter { i -> val st = "${i["projectStatus"]}"
                (s == null || st == s || s == "11" && st.toInt() % 2 == 0) && (k.isNullOrEmpty() || "${i["projectName"]}".contains(k)) &&
                    (f["follow"] != "1" || "${i["follow"]}" == "1") }) },
        "addproject" to { c -> LinkedHashMap(c.body).apply { put("id", get("projectId")); put("projectStatus", if ("${get("addType")}" == "2") 1 else 3)
            put("createTime", SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())); c.items += this }.filterValues { it !is List<*> } },
        "project_count" to { c -> val mine = c.items.filter { "${c.member!!["id"]}" in lawyers(it) }
            val n = { s: Int -> mine.count { "${it["projectStatus"]}" == "$s" } }
            mapOf("activeProjectCount" to n(3), "closeProjectCount" to n(5), "preparativeProjectCount" to n(1), "followProjectCount" to mine.count { "${it["follow"]}" == "1" }) },
        "conflict" to { c -> val i = c.body["customer_infos"] as? Map<*, *>
            conflicts(c.body["project_id"], (i?.get("exist_customer_ids") as? List<*>).orEmpty().map { "$it" },
                (i?.get("new_customer_list") as? List<*>).orEmpty() + (c.body["opposite_infos"] as? List<*>).orEmpty()) },
        "pconflict" to { c -> val p = c.items.firstOrNull { it["id"] == c.body["project_id"] }
            conflicts(c.body["project_id"], p?.let(::customerIds).orEmpty(), (p?.get("oppositeParty") as? List<*>).orEmpty()) },
        "crm_list" to ::crmList,
        "customer_count" to { c -> val today = SimpleDateFormat("yyyy-MM-dd").format(Date())
            val n = { type: Int, own: Boolean -> c.items.filter { "${it["type"]}" == "$type" && (!own || lists(it, "principal_infos", c.member!!)) } }
            mapOf("common_count" to n(1, false).size, "development_count" to n(2, true).size, "responsible_count" to n(3, true).size,
                "today_common_count" to n(1, false).count { "${it["update_common_customer_time"] ?: it["create_time"]}".startsWith(today) }) },
        "crm_exists" to { c -> val hits = c.items.filter { it["name"] == c.body["customer_name"] }
            mapOf("exists" to hits.isNotEmpty(), "customer_repeat_infos" to hits.map { mapOf("user_name" to it["user_name"], "org_name" to "") }) },
        "crm_create" to ::crmCreate,
        "crm_edit" to { c -> c.items.first { it["id"] == c.body["id"] }.putAll(crmFields(c)); mapOf<String, Any>() },
        "crm_detail" to { c -> targets(c).first().let { i -> LinkedHashMap(i).apply { put("record_infos", records().filter { it["customer_id"] == i["id"] }.reversed().map { recordView(it, c.member!!) })
            put("is_edited", listOf("principal_infos", "participant_infos").any { k -> lists(i, k, c.member!!) }); put("related_project_count", linkedProjects("${i["id"]}").size) } } },
        "crm_projects" to { c -> mapOf("with_permission_pro" to linkedProjects("${c.query["customer_id"]}").map { mapOf("project_id" to it["id"], "project_name" to it["projectName"]) }, "without_permission_pro" to listOf<Any>()) },
        "crm_record" to ::crmRecord,
        "crm_batch" to ::crmBatch,
        "company_list" to { c -> c.items.filter { "${it["name"]}".contains(c.query["keyword"] ?: "") }.let { hits -> val p = page(c, hits)
            mapOf("count" to "${p.total}", "data" to p.items.map { mapOf("id" to it["id"], "enterprise_id" to it["enterprise_id"], "name" to it["name"]) }) } },
        "company_info" to { c -> c.items.firstOrNull { it["name"] == c.query["keyword"] } ?: throw Fail(404, 404, "not found") },
        "crm_contact_add" to { c -> c.items.first { it["id"] == c.body["customer_id"] }.let { it["contact_infos"] = (it["contact_infos"] as? List<*>).orEmpty() + LinkedHashMap(c.body).apply { put("contact_id", "${++seq}") } }; mapOf<String, Any>() },
        "crm_contact_edit" to { c -> c.items.forEach { i -> i["contact_infos"] = (i["contact_infos"] as? List<*>).orEmpty().map { k -> if ((k as Map<*, *>)["contact_id"] == c.body["id"]) k + c.body.minus("id") else k } }; mapOf<String, Any>() },
        "crm_contact_delete" to { c -> c.items.forEach { i -> i["contact_infos"] = (i["contact_infos"] as? List<*>).orEmpty().filter { (it as Map<*, *>)["contact_id"] != c.query["id"] } }; mapOf<String, Any>() },
        "crm_comment" to { c -> val r = c.items.first { it["id"] == c.body["record_id"] }; val ms = r["message_infos"] as MutableList<Item>
            val parent = ms.firstOrNull { it["id"] == c.body["pid"] }
            ms += linkedMapOf("id" to "${++seq}", "record_id" to r["id"], "pid" to c.body["pid"], "tid" to (parent?.let { p -> if (p["tid"] == "0") p["id"] else p["tid"] } ?: "0"),
                "content" to c.body["content"], "from_user_name" to c.member!!["name"], "to_user_name" to parent?.get("from_user_name"), "author_id" to c.member["id"])
            recordView(r, c.member!!) },
        "crm_uncomment" to { c -> val r = c.items.first { r -> (r["message_infos"] as List<Item>).any { it["id"] == c.query["id"] } }
            (r["message_infos"] as MutableList<Item>).removeIf { it["id"] == c.query["id"] || it["tid"] == c.query["id"] }; recordView(r, c.member!!) },
        "newcode" to { mapOf("code" to "${++seq}") },
        "needapprove" to { c -> mapOf("need_approve" to if (c.items.any { "${it["approve_type"]}" == c.query["approve_type"] }) 1 else 0) },
        "approvals" to { c -> c.items.filter { i -> "${i[if (c.query["type"] == "2") "user_id" else "approver_id"]}" == "${c.member!!["id"]}" &&
            listOf("approve_type" to "approve_type", "operation" to "status").all { (q, k) -> c.query[q].let { it == null || it == "0" || "${i[k]}" == it } } }
            .let { mapOf("count" to it.size, "results" to it) } },
        "fin_list" to { c -> val q = c.query; page(c, c.items.filter { i -> "${i["name"]}".contains(q["keyword"] ?: "") &&
            listOf("status", "type", "project_id").all { q[it] == null || "${i[it]}" == q[it] } && "${i["approval_ctime"]}".take(10).let { d ->
                (q["begin_date"] ?: "") <= d && (q["end_date"]?.let { d <= it } ?: true) } }) },
        "fin_operate" to { c -> val st = "${c.body["operation_status"]}".toDouble().toLong().let { if (c.coll != "finance_contracts" && it <= 3) it + 1 else if (c.coll == "finance_invoices") 11 - it else it }
            c.items.filter { "${it["manage_id"]}" == "${c.body["manage_id"]}" }.forEach { it["status"] = st; it["remark"] = c.body["remark"] }; mapOf("info" to st) },
        "fin_detail" to { c -> val kind = mapOf("4" to "finance_stamps", "5" to "finance_contracts", "6" to "finance_invoices", "7" to "finance_incomes", "8" to "finance_expends")
            collections[kind[c.query["type"]]].orEmpty().firstOrNull { "${it["id"]}" == c.query["finnancial_id"] } ?: throw Fail(404, 404, "not found") },
        "fin_manage" to { c -> val kind = mapOf("4" to "finance_stamps", "5" to "finance_contracts", "6" to "finance_invoices", "7" to "finance_incomes", "8" to "finance_expends")
            collections[kind[c.query["type"]]].orEmpty().first { "${it["manage_id"]}" == c.query["manage_id"] }
                .let { i -> i + ("handle_record" to listOf(mapOf("status" to i["status"].takeIf { "$it" == "2" || "$it" == "3" }, "remark" to i["remark"], "handle_time" to i["approval_ctime"]))) } },
        "process" to { c -> c.query["id"]?.let { id -> c.items.first { it["id"] == id } }
            ?: c.items.filter { "${it["approve_type"]}" == c.query["approve_type"] }.let { mapOf("count" to it.size, "results" to it) } },
        "replies" to { c -> c.items.filter { "${it["reply_type"]}" == c.query["reply_type"] }.map { it["text"] } },
        "fin_total" to { c -> val of = { k: String -> collections[k].orEmpty().filter { "${it["project_id"]}" == c.query["project_id"] } }
            val sum = { k: String, f: String -> of(k).sumOf { "${it[f] ?: 0}".toDouble() } }
            mapOf("contracts_money" to "%.2f".format(sum("finance_contracts", "contract_money")), "income_money" to "%.2f".format(sum("finance_incomes", "income_money")),
                "need_money" to "%.2f".format(sum("finance_contracts", "contract_money") - sum("finance_incomes", "income_money")),
                "invoice_money" to "%.2f".format(sum("finance_invoices", "invoice_money")), "expend_money" to "%.2f".format(sum("finance_expends", "expend_money")),
                "stamp_number" to "%.0f".format(sum("finance_stamps", "stamp_count")), "contract" to of("finance_contracts").size, "stamp" to of("finance_stamps").size,
                "income" to of("finance_incomes").size, "expend" to of("finance_expends").size, "invoice" to of("finance_invoices").size) },
        "approval_detail" to { c -> val i = c.items.first { "${it["event_id"]}" == c.query["event_id"] }
            (i["detail"] as Map<*, *>) + mapOf("type" to i["approve_type"], "head_info" to mapOf("approve_type" to i["approve_type"], "approve_name" to i["approve_name"],
                "user_id" to i["user_id"], "user_name" to i["user_name"], "deal_time" to i["add_date"], "approve_status" to i["status"], "user_operation" to if ("${i["status"]}" == "1") 1 else 0)) },
        "approve" to { c -> val i = c.items.first { "${it["event_id"]}" == "${c.body["event_id"]}" }
            val op = if ("${i["status"]}" == "1") c.body["operation"] else if ("${i["status"]}" == "2") 4 else 5
            i["status"] = op; i["remark"] = c.body["remark"]; mapOf("event_id" to i["event_id"], "operation" to op) },
        "password" to { c -> if ("${c.body["ver_code"]}" != part("account")["code"]) throw Fail(400, 2, "验证码错误"); c.member!!["password"] = c.body["password"]; null },
        "avatar" to { c -> c.items += LinkedHashMap<String, Any?>(c.query); mapOf("host" to baseUrl, "uniqueId" to "avatar/${c.member!!["id"]}/${c.query["file_name"]}", "fileId" to "${++seq}") },
        "set" to { c -> targets(c).onEach { it.putAll(c.body) }.isNotEmpty() },
        "perfect" to { c -> c.member!!.putAll(mapOf("name" to c.body["new_name"], "lawFirmName" to c.body["org_name"], "password" to c.body["password"], "firstLogin" to false)); null },
        "logoff" to { c -> c.items.remove(c.member); tokens.values.removeIf { it === c.member }; mapOf("status" to "success", "data" to true) },
        "detail" to { c -> chatProject(c.query["project_id"]) - setOf("members", "coworkers") },
        "coworker" to { c -> mapOf("info" to mapOf("is_co_work" to (c.member!!["id"] in chatProject(c.query["project_id"])["coworkers"] as List<*>))) },
        "join" to { c -> val k = linkedMapOf<String, Any?>("room" to "${c.body["case_id"]}", "user_id" to c.member!!["id"]); if (k !in c.items) c.items += k; mapOf("status" to "success") },
        "talk" to { c -> mapOf("message" to mapOf("status" to 200, "response" to talk(c.member!!, "${c.body["case_id"]}", "${c.body["talk_type"]}", "${c.body["message"]}"))) },
        "history" to { c -> val b = c.body; val max = "${b["maxMsgIDStr"]}".toLongOrNull() ?: Long.MAX_VALUE
            val all = c.items.filter { it["project_id"] == "${b["case_id"]}" && "${it["talk_type"]}" == "${b["imType"]}" && "${it["ID"]}".toLong() <= max }
            mapOf("response" to seen(c, all.reversed().drop("${b["current_count"]}".toInt()).take("${b["page_size"]}".toInt()).reversed())
                .map { mapOf("ID" to it["ID"], "Content" to gson.toJson(chatContent(it))) }) },
        "phistory" to { c -> val p = "${c.body["project_id"]}"; val team = chatProject(p)["members"] as List<*>
            seen(c, c.items.filter { it["project_id"] == p && "${it["talk_type"]}" == "0" }).reversed().map { m -> val r = m["reads"] as List<*>
                mapOf("id" to m["ID"], "project_id" to p, "Content" to m["Content"], "content" to mapOf<String, Any>(), "msg_type" to m["msg_type"],
                    "read_count" to team.count { it in r }, "unread_count" to team.count { it !in r }, "send_user_id" to m["send_user_id"],
                    "send_user_name" to m["send_user_name"], "head_color" to m["head_color"],
                    "send_time" to SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(Date(m["time"] as Long))) } },
        "readers" to { c -> val m = c.items.first { it["ID"] == c.query["message_id"] }
            (chatProject(m["project_id"])["members"] as List<*>).map { id -> collections["members"]!!.first { it["id"] == id } }
                .map { u -> mapOf("user_name" to u["name"], "phone" to u["phone"], "is_read" to (u["id"] in m["reads"] as List<*>)) } },
        "pupdate" to { c -> c.items.filter { it["id"] == c.body["projectId"] }.forEach { it.putAll(c.body.filterValues { v -> v !is List<*> }) }; null },
        "pfiles" to { c -> val k = c.query["name"]; val hits = c.items.filter { it["projectId"] == c.query["projectId"] &&
                if (!k.isNullOrEmpty()) "${it["name"]}".contains(k) else "${it["pid"] ?: ""}" == (c.query["pid"] ?: "") }
            mapOf("folders" to hits.filter { it["isFolder"] == true }, "files" to hits.filter { it["isFolder"] != true }) },
        "pfolder" to { c -> val id = "${++seq}"; c.items += linkedMapOf("projectId" to c.query["projectId"], "fileId" to id, "folderId" to id, "pid" to (c.query["pid"] ?: ""),
            "name" to c.query["folderName"], "isFolder" to true, "updateTime" to SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date()),
            "updater" to mapOf("userId" to c.member!!["id"], "name" to c.member["name"])); null },
        "stages" to { c -> c.items.filter { it["projectId"] == c.query["projectId"] }
            .map { s -> s + ("taskList" to collections["project_tasks"].orEmpty().filter { it["stageId"] == s["stageId"] }) } },
        "addstage" to { c -> "${++seq}".also { c.items += linkedMapOf("stageId" to it, "projectId" to c.body["projectId"], "stageName" to c.body["stageName"], "stageOrder" to c.items.size + 1) } },
        "addtask" to { c -> "${++seq}".also { c.items += linkedMapOf("taskId" to it, "projectId" to c.body["projectId"], "stageId" to c.body["stageId"],
            "taskName" to c.body["taskName"], "taskStatus" to 0, "checkComplelNum" to 0, "checkTotalNum" to 0) } },
        "pcustomer" to { c -> val p = c.items.first { it["id"] == c.vars["projectId"] }; val ids = (p["customerIds"] as? List<*>).orEmpty().map { "$it" }
            mapOf("customers" to projectCustomers().filter { "${it["id"]}" in ids }.map { it + mapOf("customerId" to it["id"], "customerType" to it["customer_max_category"]) },
                "oppositeParty" to p["oppositeParty"], "confirmConflict" to 1, "profitConflict" to 0) },
        "pcustomers" to { c -> page(c, projectCustomers().filter { "${it["name"]}".contains(c.query["keyword"].orEmpty()) }) },
        "pcustomer_edit" to { c -> c.items.filter { it["id"] == c.body["projectId"] }.forEach { it["customerIds"] = c.body["customers"]; it["oppositeParty"] = c.body["oppositeParty"] }; null },
        "ptime_sum" to { c -> val l = ptimes(c); val sum = l.sumOf { "${it["work_hour"] ?: 0}".toDouble().toLong() }
            mapOf("total_count" to "${l.size}", "total_work_hour" to "$sum", "average_work_hour" to "${if (l.isEmpty()) 0 else sum / l.size}") },
        "ptimes" to { c -> ptimes(c).map { t -> mapOf("id" to t["id"], "work_hour" to t["work_hour"], "begin_time" to t["begin_time"], "end_time" to t["end_time"],
            "work_content" to t["description"], "category" to t["category_name"], "create_time" to t["create_time"],
            "member" to person(t["user_id"])) }
            .let { mapOf("result" to it, "total" to it.size) } },
        "tdetail" to { c -> c.items.first { it["id"] == c.query["timing_id"] }.let { t -> t + mapOf("date_time" to "${t["begin_time"] ?: ""}".take(10),
            "begin_time" to "${t["begin_time"]}".take(16), "end_time" to "${t["end_time"]}".take(16),
            "user_info" to person(t["user_id"])) } },
        "tedit" to { c -> c.items.filter { it["id"] == c.body["timing_id"] && it["user_id"] == c.member!!["id"] }
            .forEach { it.putAll(c.body.filterKeys { k -> k != "timing_id" }) }; null },
        "tdelete" to { c -> val t = targets(c); c.items.removeIf { i -> t.any { it === i } }; true },
        "switch" to { c -> mapOf("switch" to if (c.items.any { "${it["approve_type"]}" == "${c.body["approve_type"]}" }) 1 else 0) },
        "plog" to { c -> c.items.filter { it["projectId"] == c.vars["projectId"] && (c.query.containsKey("userId") || it["approval"] == true) }.reversed()
            .let { l -> l.drop(l.indexOfFirst { it["logId"] == c.query["lastId"] } + 1).take(20) } },
        "stage_tasks" to { c -> val st = collections["case_stages"]!!.first { it["id"] == c.query["stage_id"] }
            mapOf("stage_name" to st["name"], "status" to 1, "tasks" to c.items.filter { it["stage_id"] == st["id"] &&
                (c.query["task_status"] == "-1" || "${it["task_status"]}" == c.query["task_status"]) }) },
        "task_rights" to { c -> c.items.filter { it["stage_id"] == c.query["stage_id"] }.associate { "${it["id"]}" to mapOf("COMPLETE_ACTIVATE_TASK" to true) } },
        "task_update" to { c -> c.items.filter { "${it["id"]}" == "${c.body["task_id"]}" }.forEach { it.putAll(c.body["update_info"] as Map<String, Any?>) }; null },
        "stage_update" to { c -> c.items.filter { it["id"] == c.body["stage_id"] }.forEach { it.putAll(c.body["update_info"] as Map<String, Any?>) }; null },
        "stage_delete" to { c -> c.items.removeIf { it["id"] == c.query["stage_id"] }; null },
        "card" to { c -> mine(c).firstOrNull() },
        "card_save" to { c -> c.items.removeAll(mine(c)); c.items += LinkedHashMap(c.body).also { it["user_id"] = c.member!!["id"] }; null },
        "case_apply" to { c -> val cs = collections["case_sources"]!!.first { it["releaseId"] == c.query["releaseId"] }
            c.items += LinkedHashMap(cs).apply { put("id", "${++seq}"); put("caseSourceId", cs["id"]); put("user_id", c.member!!["id"]); put("applyStatus", 1)
                put("applyTime", SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())) }; true },
        "my_sources" to { c -> val st = c.body["status"]?.let { "$it".substringBefore('.') }
            page(Call(c.vars, c.body.mapValues { "${it.value}".substringBefore('.') }, c.body, c.items, c.coll, c.member), mine(c).filter { st == null || "${it["applyStatus"]}" == st }) },
        "my_counts" to { c -> val m = mine(c); listOf(mapOf("status" to 0, "total" to m.size)) +
            m.groupBy { "${it["applyStatus"]}".toInt() }.map { (k, v) -> mapOf("status" to k, "total" to v.size) } },
        "cs_detail" to { c -> val a = mine(c).firstOrNull { it["releaseId"] == c.query["releaseId"] }; val st = "${a?.get("applyStatus") ?: 0}".toInt()
            collections["case_sources"]!!.first { it["releaseId"] == c.query["releaseId"] } + mapOf("applyStatus" to st, "applyId" to a?.get("id"),
                "progress" to (a?.get("progress") ?: st.coerceIn(0, 4))) },
        "cs_applied" to { c -> mapOf("applyTotal" to c.items.count { it["releaseId"] == c.query["releaseId"] }, "total" to 5, "list" to emptyList<Any>()) },
        "cs_status" to { c -> c.items.first { it["id"] == c.body["applyId"] }.let { a -> val st = "${c.body["status"]}".substringBefore('.').toInt()
            if (st == -1) a["progress"] = "${a["applyStatus"]}".toInt().coerceAtMost(4); a["applyStatus"] = st }; true },
        "cs_feedback" to { c -> c.items.filter { it["applyId"] == c.query["applyId"] }.reversed().take(c.query["size"]?.toInt() ?: Int.MAX_VALUE) },
        "cs_feedback_add" to { c -> c.items += LinkedHashMap(c.body).apply { put("id", "${++seq}"); put("source", 1)
            put("createTime", SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())) }; true },
        "has_stages" to { c -> mapOf("flag" to c.items.any { it["project_id"] == c.query["project_id"] }) },
        "case_stages" to { c -> c.items.filter { it["project_id"] == c.query["project_id"] }.sortedBy { "${it["sort"]}".toDouble() } },
        "stage_add" to { c -> val p = c.body["project_id"]; linkedMapOf<String, Any?>("id" to "${++seq}", "project_id" to p, "name" to c.body["name"],
            "sort" to c.items.count { it["project_id"] == p }, "total" to 0, "complete" to 0).also { c.items += it }.let { mapOf("stage_id" to it["id"]) } },
        "stage_sort" to { c -> (c.body["stage_sort"] as List<*>).forEachIndexed { i, id -> c.items.filter { it["id"] == id }.forEach { it["sort"] = i } }; null },
        "templates" to { c -> c.items.filter { "${it["is_system"]}" == c.query["is_system"] && "${it["name"]}".contains(c.query["keyword"].orEmpty()) }
            .let { mapOf("record" to it.size, "results" to it) } },
        "apply_template" to { c -> val t = c.items.first { it["id"] == c.body["template_id"] }; val stages = collections.getOrPut("case_stages") { mutableListOf() }
            (t["stages"] as List<*>).forEachIndexed { i, n -> stages += linkedMapOf("id" to "${++seq}", "project_id" to c.body["project_id"], "name" to n, "sort" to i, "total" to 0, "complete" to 0) }; null },
        "case_sheet" to { c -> c.items.firstOrNull { it["projectId"] == c.vars["id"] }.let { mapOf("hasContent" to (it != null), "content" to it?.get("content")) } },
        "case_tpls" to { c -> c.items.filter { "${it["is_official"]}" == "${c.body["is_official"]}" && "${it["name"]}".contains("${c.body["keyword"] ?: ""}") } },
        "sys_code" to { c -> c.items.firstOrNull { it["code"] == c.query["code"] } },
        "case_save" to { c -> c.items.removeIf { it["projectId"] == c.body["projectId"] }; c.items += c.body; null },
        "fin_income" to { c -> c.items.first { it["id"] == c.query["incomeId"] }.let { mapOf("incomeId" to it["id"], "projectId" to it["project_id"], "amount" to it["income_money"]) } },
        "fin_delete" to { c -> collections[mapOf("6" to "finance_stamps", "7" to "finance_invoices", "8" to "finance_contracts", "9" to "finance_incomes", "10" to "finance_expends")[c.query["approve_type"]]]!!
            .removeIf { it["id"] == c.query["finance_id"] }; null },
        "proj_search" to { c -> page(c, c.items.filter { "${it["projectName"]}".contains(c.query["search_key"].orEmpty()) }) },
        "label_remark" to { c -> c.items.first { it["id"] == c.query["label_id"] } },
        "node_dir" to { c -> val d = folder(c.query["folder_id"]); val hits = c.items.filter { "${it["project_id"]}" == c.query["project_id"] && it["pid"] == d }
            listing(c, hits, c.query["project_id"], d) },
        "add_label" to { c -> targets(c).forEach { it["label_ids"] = (it["label_ids"] as? List<*>).orEmpty() + c.body["label_id"] }; null },
        "task_detail" to { c -> task(c).let { t -> t + mapOf("stage_name" to collections["case_stages"].orEmpty().firstOrNull { it["id"] == t["stage_id"] }?.get("name")) +
            listOf("comments" to "task_comments", "checkinfo" to "task_checks").associate { (k, coll) -> k to collections[coll].orEmpty().filter { "${it["task_id"]}" == "${t["id"]}" } } +
            ("attachments" to attachments(t["id"])) } },
        "task_link" to { c -> (c.body["file_ids"] as List<*>).forEach { c.items += linkedMapOf<String, Any?>("task_id" to c.body["task_id"], "file_id" to it) }; null },
        "task_attached" to { c -> attachments(c.query["task_id"]) },
        "task_unlink" to { c -> c.items.removeIf { "${it["task_id"]}" == c.query["task_id"] && it["file_id"] == c.query["file_id"] }; null },
        "task_delete" to { c -> c.items.remove(task(c)); null },
        "task_perm" to { c -> listOf("COMPLETE_ACTIVATE_TASK", "COMPLETE_ACTIVATE_CHECK").associateWith { it in codes(c.member!!, "projectPermissions") } },
        "pfin_list" to { c -> c.items.filter { it["projectId"] == c.vars["projectId"] } },
        "pfin_sum" to { c -> val sum = { k: String -> "%.2f".format(collections[k].orEmpty().filter { it["projectId"] == c.vars["id"] }.sumOf { "${it["amount"] ?: 0}".toDouble() }) }
            mapOf("receivables" to sum("coop_contracts"), "income" to sum("coop_incomes"), "invoice" to sum("coop_invoices"), "expenditure" to sum("coop_expenditures")) },
        "pfin_add" to { c -> c.items += LinkedHashMap(c.body).apply { put("contractId", "${++seq}"); put("approvalStatus", if (get("approveProcessId") == null) 2 else 1) }; null },
        "pfin_edit" to { c -> c.items.filter { it["contractId"] == c.body["contractId"] }.forEach { it.putAll(c.body); it["approvalStatus"] = if (c.body["approveProcessId"] == null) 2 else 1 }; null },
        "pfin_get" to { c -> pfin(c).first() },
        "pfin_urge" to { c -> pfin(c).forEach { it["urged"] = "${it["urged"] ?: 0}".toInt() + 1 }; null },
        "pfin_recall" to { c -> pfin(c).forEach { it["approvalStatus"] = 4 }; null },
        "pfin_delete" to { c -> c.items.removeAll(pfin(c)); null },
        "ev_list" to { c -> val me = c.member!!["id"]; val st = "${c.body["approve_status"] ?: 0}".substringBefore('.')
            val pending = { i: Item -> me in i["approver_ids"] as List<*> }; val mineOf = { i: Item -> (i["create_user_dict"] as Map<*, *>)["id"] == me }
            val hits = c.items.filter { i -> if ("${c.body["cate"]}".startsWith("1")) pending(i) && (st == "0" || "${i["stage_approve_status"]}" == st)
                else mineOf(i) && (st == "0" || "${i["approve_status"]}" == st) }
            mapOf("total" to hits.size, "records" to hits, "my_pending_approve_count" to c.items.count { pending(it) && "${it["stage_approve_status"]}" == "1" },
                "my_create_approve_count" to c.items.count { mineOf(it) && "${it["approve_status"]}" == "1" }) },
        "ev_detail" to { c -> ev(c) },
        "ev_operate" to { c -> ev(c).apply { put("approve_status", c.body["status"]); put("stage_approve_status", c.body["status"]); put("user_operation", 0)
            put("remark", c.body["remark"]); put("deal_user_dict", mapOf("id" to c.member!!["id"], "username" to c.member["name"])) }; null },
        "ev_urge" to { c -> ev(c).apply { put("urged", "${get("urged") ?: 0}".toInt() + 1) }; null },
        "ev_recall" to { c -> ev(c)["approve_status"] = 4; null },
        "reg_info" to { c -> mapOf("information" to c.items.filter { it["ProjectID"] == c.body["ProjectID"] }.ifEmpty { false }) },
        "reg_forms" to { c -> c.items.filter { "${it["is_official"]}" == "${c.body["is_official"]}" }.ifEmpty { throw Fail(400, 90014, "案情登记表为空") } },
        "reg_choose" to { c -> c.items.removeIf { it["ProjectID"] == c.body["ProjectID"] }; c.items += LinkedHashMap(c.body); null },
        "categories" to { c -> listOf("1" to "lawsuit", "2" to "special", "3" to "counsel").associate { (k, n) -> n to c.items.filter { it["scope"] == k } } },
        "newpro" to { c -> LinkedHashMap(c.body).also { it["id"] = "${++seq}"; c.items += it }.let { mapOf("id" to it["id"]) } },
        "pro_members" to { c -> val p = chatProject(c.query["project_id"])
            val people = { k: String -> (p[k] as? List<*>).orEmpty().map(::person) }
            mapOf("members" to people("members"), "main_members" to people("hosts"), "case_sources" to p["case_sources"]) },
        "pro_star" to { c -> starred(c.body["project_id"])["is_favorite"] = true; null },
        "pro_unstar" to { c -> starred(c.query["project_id"])["is_favorite"] = false; null },
        "task_sort" to { c -> val ids = (c.body["task_sort"] as List<*>).map { "$it" }; c.items.sortBy { ids.indexOf("${it["id"]}") }; null },
        "folder_add" to { c -> c.items.add(0, linkedMapOf("id" to "${++seq}", "project_id" to c.body["project_id"], "pid" to folder(c.body["parent_id"]),
            "file_icon" to "1000", "name" to c.body["folder_name"], "update_time" to SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date()))); null },
        "node_rename" to { c -> c.items.filter { it["id"] == c.body["node_id"] }.forEach { it["name"] = c.body["new_name"] }; null },
        "repeat_name" to { c -> val d = folder(c.body["parent_id"]); c.items.filter { it["pid"] == d &&
            it["name"] in (c.body[if (it["file_icon"] == "1000") "folders" else "files"] as List<*>) } },
        "node_move" to { c -> val d = folder(c.body["target_id"]); listOf("files", "folders").flatMap { c.body[it] as List<*> }.forEach { m -> m as Map<*, *>
            val f = c.items.first { it["id"] == m["id"] }
            if (m["is_over"] == true) c.items.removeIf { it !== f && it["pid"] == d && it["name"] == f["name"] && it["project_id"] == f["project_id"] }
            f["pid"] = d }; null },
        "task_comment" to { c -> LinkedHashMap(c.body).also { it["id"] = "${++seq}"; it["user_id"] = c.member!!["id"]; it["username"] = c.member["name"]
            it["create_date"] = SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date()); c.items += it
            it["file_info"] = collections["files"].orEmpty().filter { f -> f["id"] in (c.body["file_ids"] as? List<*>).orEmpty() } } },
        "check_add" to { c -> linkedMapOf("id" to "${++seq}", "task_id" to c.body["task_id"], "content" to c.body["content"], "completeStage" to 0).also { c.items += it } },
        "check_update" to { c -> val u = c.body["update_info"] as Map<*, *>
            c.items.filter { it["id"] == c.body["checkinfo_id"] }.forEach { i -> u["contents"]?.let { i["content"] = it }; u["info_status"]?.let { i["completeStage"] = it } }; null },
        "check_delete" to { c -> c.items.removeIf { it["id"] == c.query["checkinfo_id"] }; null },
        "task_people" to { c -> val (key, ids) = listOf("assignee" to "assigned", "focuses" to "focuses").first { it.first in c.body }.let { it.second to c.body[it.first] as List<*> }
            c.items.filter { "${it["id"]}" == "${c.body["task_id"]}" }.forEach { t -> t[key] = collections["members"]!!.filter { it["id"] in ids }.map { mapOf("id" to it["id"], "name" to it["name"]) } }; null },
        "cs_statistics" to { c -> mapOf("addedCaseSource" to c.items.count { it["isNew"] == true }, "effectiveCaseSource" to c.items.size) },
        "next_event" to { c -> val now = SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date())
            c.items.filter { it["user_id"] == c.member!!["id"] && "${it["complete_status"]}" != "1" && "${it["start_time"]}".take(16) >= now }.minByOrNull { "${it["start_time"]}" }
                ?.let { mapOf("id" to it["id"], "title" to it["title"], "startTime" to "${it["start_time"]}".take(16)) } ?: mapOf<String, Any>() },
        "pool" to { c -> val b = c.body; page(Call(c.vars, b.mapValues { "${it.value}".substringBefore('.') }, b, c.items, c.coll, c.member), c.items.filter { i ->
            listOf("businessScope" to "businessScopeId", "provinceCode" to "provinceCode", "cityCode" to "cityCode").all { (q, k) -> (b[q] as? List<*>).orEmpty().let { it.isEmpty() || "${i[k]}" in it.map { v -> "$v" } } } }) },
        "prolist" to { c -> val labels = { i: Item -> (i["label_ids"] as? List<*>).orEmpty() }
            val b = c.body; val picked = mapOf("project_scope" to "project_scope", "project_status" to "project_status", "priority_level" to "priority")
            page(c, c.items.filter { i -> c.body["label_id"].let { it == null || it in labels(i) } && c.body["exclude_label_id"].let { it == null || it !in labels(i) } &&
                ("${b["is_favorite"]}" != "1" || i["is_favorite"] == true) && ("${b["is_get_co"]}" != "1" || i["is_collaborative"] == true) &&
                "${i["name"]}".contains("${b["search_key"] ?: ""}") && picked.all { (q, k) -> "${b[q] ?: ""}".let { it.isEmpty() || it == "${i[k]}" } } }) },
        "labels" to { c -> val l = c.items.filter { "${it["label_name"]}".contains(c.query["search_key"].orEmpty()) }
            .map { g -> g + ("project_id" to collections["law_cases"].orEmpty().filter { g["id"] in (it["label_ids"] as? List<*>).orEmpty() }.map { it["id"] }) }
            if (c.query.containsKey("page_num")) mapOf("count" to l.size, "results" to l) else l },
        "label_delete" to { c -> c.items.removeIf { it["id"] == c.query["label_id"] }; null },
        "classify" to { c -> val st = c.items.filter { c.body["label_id"] in (it["label_ids"] as? List<*>).orEmpty() }.map { "${it["project_status"]}".substringBefore('.') }
            listOf("preApproval" to "0", "underWay" to "1", "ceased" to "2", "approval" to "6").associate { (k, v) -> k to st.count { it == v } } },
        "areas" to { c -> c.items.filter { it["provinceCode"] == c.query["proCode"].orEmpty() } },
        "pro_update" to { c -> chatProject(c.body["project_id"]).putAll(c.body.filterValues { it !is Map<*, *> }); null },
        "oss_upload" to { c -> val q = c.query
            val u = c.items.firstOrNull { i -> listOf("project_id", "folder_id", "file_name").all { i[it] == q[it] } && i["done"] != true }
                ?: linkedMapOf<String, Any?>("unique_id" to UUID.randomUUID().toString(), "file_id" to "${++seq}", "project_id" to q["project_id"], "folder_id" to q["folder_id"], "file_name" to q["file_name"],
                "relation_id" to q["relation_id"], "source" to q["upload_source_type"]).also { c.items += it }
            val callback = gson.toJson(mapOf("callbackUrl" to "${baseUrl}file/upload/callback", "callbackBody" to "unique_id=${u["unique_id"]}&size=\${size}"))
            mapOf("host" to "http://cicada-files.oss-cn-beijing.aliyuncs.com", "unique_id" to u["unique_id"], "file_id" to u["file_id"],
                "callback" to java.util.Base64.getEncoder().encodeToString(callback.toByteArray())) },
        "oss_callback" to { c -> val u = c.items.first { it["unique_id"] == c.body["unique_id"] }.apply { put("done", true) }
            collections.getOrPut("files") { mutableListOf() } += linkedMapOf("id" to u["file_id"], "project_id" to u["project_id"],
                "pid" to u["folder_id"].takeIf { it != "0" }, "name" to u["file_name"], "size" to c.body["size"])
            if (u["source"] == "3") collections.getOrPut("task_files") { mutableListOf() } += linkedMapOf<String, Any?>("task_id" to u["relation_id"], "file_id" to u["file_id"])
            mapOf("Status" to "OK", "file_id" to u["file_id"]) },
        "stage_task_add" to { c -> if (collections["case_stages"].orEmpty().none { it["id"] == c.body["stage_id"] }) throw Fail(400, -100, "stage not found")
            linkedMapOf<String, Any?>("id" to ++seq, "stage_id" to c.body["stage_id"], "title" to c.body["title"], "task_status" to c.body["taskstatus"]).also { c.items += it } },
    ) + listOf("archive" to "归档", "stop" to "中止", "activate" to "激活", "invalid" to "作废", "advanceCreate" to "立项").associate { (op, name) ->
        op to { c: Call -> val to = mapOf("archive" to 5, "stop" to 9, "activate" to 3, "invalid" to 7, "advanceCreate" to 3)[op]!!
            val approval = c.body["approveProcessId"] != null
            c.items.filter { it["id"] == c.body["projectId"] }.forEach { it["projectStatus"] = if (!approval) to else if (to == 3) (if (op == "activate") 10 else 2) else to - 1 }
            collections.getOrPut("project_logs") { mutableListOf() } += linkedMapOf("projectId" to c.body["projectId"], "logId" to "${++seq}", "approval" to true,
                "content" to (if (approval) "申请" else "") + name + "项目：" + c.body["approvalReason"], "remark" to c.body["remark"],
                "operateTime" to SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date()), "user" to mapOf("userId" to c.member!!["id"], "name" to c.member["name"]))
            null }
    }

    /** A task's linked files; images, PDF and office files (icons 2000-2004) can be viewed. */
    private fun attachments(task: Any?) = collections["task_files"].orEmpty().filter { "${it["task_id"]}" == "$task" }
        .mapNotNull { l -> collections["files"].orEmpty().firstOrNull { it["id"] == l["file_id"] } }.map { it + ("can_view" to ("${it["file_icon"]}" in (2000..2004).map { "$it" })) }

    private fun task(c: Call) = c.items.firstOrNull { "${it["id"]}" == c.query["task_id"] } ?: throw Fail(400, -100, "任务已被删除")
    /** The project finance records named by the query's own id key (contractId, sealId ...). */
    private fun pfin(c: Call) = c.items.filter { i -> c.query.any { (k, v) -> k != "projectId" && "${i[k]}" == v } }

    private fun ev(c: Call) = c.items.firstOrNull { it["id"] == c.body["id"] } ?: throw Fail(400, 90017, "该审批已被删除")

    private fun ptimes(c: Call) = c.items.filter { "${it["project_id"]}" == c.query["project_id"] }

    /** A member as the API names a person: id and username. */
    private fun person(id: Any?) = collections["members"]!!.first { it["id"] == "$id" }.let { mapOf("id" to it["id"], "username" to it["name"]) }

    private fun starred(id: Any?) = collections["law_cases"].orEmpty().firstOrNull { it["id"] == id } ?: chatProject(id)
    private fun chatProject(id: Any?) = collections["chat_projects"].orEmpty().firstOrNull { it["project_id"] == id } ?: throw Fail(404, 404, "not found")

    /** Marks [list] read by the caller. */
    @Suppress("UNCHECKED_CAST")
    private fun seen(c: Call, list: List<Item>) = list.onEach { (it["reads"] as MutableList<Any?>).apply { if (c.member!!["id"] !in this) add(c.member["id"]) } }

    private fun chatContent(m: Item) = mapOf("ContentType" to if ("${m["talk_type"]}" == "1") 50 else 0, "info" to mapOf("content" to m["Content"],
        "send_user_id" to m["send_user_id"], "send_user_name" to m["send_user_name"], "headcolor" to m["head_color"], "time" to "${m["time"]}"))

    /** Stores a room message of member [m] and sends it over IM to the room's other members; returns its id. */
    private fun talk(m: Item, room: String, type: String, text: String): String {
        val msg = linkedMapOf("ID" to "${++seq}", "project_id" to room, "talk_type" to type.toLong(), "msg_type" to 0L, "send_user_id" to m["id"],
            "send_user_name" to m["name"], "head_color" to m["head_color"], "time" to System.currentTimeMillis(), "Content" to text, "reads" to mutableListOf(m["id"]))
        collections.getOrPut("chat_messages") { mutableListOf() } += msg
        val out = gson.toJson(chatContent(msg) + mapOf("MsgID" to msg["ID"], "target_id" to room, "ClientType" to "3"))
        collections["chat_rooms"].orEmpty().filter { it["room"] == room && it["user_id"] != m["id"] }.forEach { ImStandIn.instance.send("${it["user_id"]}", out) }
        return "${msg["ID"]}"
    }

    /** Member [userId] sends [text] to the team chat of project [room] from their own client. */
    fun say(userId: String, room: String, text: String) = synchronized(this) { talk(collections["members"]!!.first { it["id"] == userId }, room, "1", text) }

    private fun mine(c: Call) = c.items.filter { it["user_id"] == c.member!!["id"] }

    private fun uid(c: Call) = c.query["user_id"]?.takeIf { it.isNotEmpty() } ?: c.member!!["id"]

    private fun env(data: Any?) = mapOf("code" to 0, "msg" to "success", "message" to "success", "data" to data)
    private val shapes: Map<String, (Any?) -> Any?> = mapOf(
        "bare" to { d -> if (d is Page) d.items else d },
        "env" to { d -> env(if (d is Page) d.items else d) },
        "page" to { d -> (d as Page).let { env(mapOf("current" to it.current, "size" to it.size, "total" to it.total, "records" to it.items)) } },
        "msgs" to { d -> (d as Page).let { mapOf("totalCount" to it.total, "data" to it.items) } },
        "counted" to { d -> (d as Page).let { env(mapOf("count" to it.total, "data" to it.items)) } },
        "results" to { d -> (d as Page).let { mapOf("count" to it.total, "results" to it.items) } },
    )

    private val routes = ROUTES.lines().filter { it.isNotBlank() }.map { line ->
        val f = line.trim().split(Regex("\\s+"))
        require(f[3] in ops && f[4] in shapes) { "bad route: $line" }
        Route(f[0], segments(f[1]), f[2], f[3], f[4], f.getOrNull(5) == "open")
    }

    private fun segments(path: String) = path.split('/').filter { it.isNotEmpty() }

    private fun page(c: Call, all: List<Item>): Page {
        val size = pageSize.firstNotNullOfOrNull { c.query[it] }?.toIntOrNull()?.takeIf { it > 0 }
        val cur = pageNo.firstNotNullOfOrNull { c.query[it] }?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        return Page(if (size == null) all else all.drop((cur - 1) * size).take(size), all.size, cur, size ?: all.size)
    }

    /** Folder id as stored: the project root ("0", "root-<project>" or empty) is none. */
    private fun folder(id: Any?) = id?.toString()?.takeUnless { it == "0" || it.isEmpty() || it.startsWith("root-") }

    private fun listing(c: Call, hits: List<Item>, p: Any?, d: String?): Map<String, Any?> {
        val out = hits.map { LinkedHashMap(it).apply { putIfAbsent("pid", "root-$p") } }
        val chain = generateSequence(c.items.firstOrNull { it["id"] == d }) { f -> c.items.firstOrNull { it["id"] == f["pid"] } }.toList().reversed()
        return mapOf("folders" to out.filter { it["file_icon"] == "1000" }, "files" to out.filter { it["file_icon"] != "1000" },
            "path" to listOf(mapOf("id" to p, "name" to "项目"), mapOf("id" to "root-$p", "name" to "项目根目录")) + chain)
    }

    private fun targets(c: Call): List<Item> {
        val ids = listOfNotNull(c.vars["id"], c.query["id"], c.body["id"]?.toString()) +
            c.body.values.filterIsInstance<List<*>>().flatten().map { "$it" }
        return c.items.filter { "${it["id"] ?: it["ID"]}" in ids }
    }

    @Suppress("UNCHECKED_CAST")
    private fun codes(m: Item, key: String) = m[key] as? List<String> ?: emptyList()

    private fun statusFail() = when (status) {
        FirmStatus.UNPAID -> Fail(401, 90003, "您还未购买服务")
        FirmStatus.EXPIRED -> Fail(401, 90022, "您购买的服务已过期")
        else -> null
    }

    private fun token(c: Call): Any {
        val f = c.query + c.body.mapValues { "${it.value}" }
        val acc = part("account")
        val byPhone = { p: String? -> collections["members"]!!.firstOrNull { it["phone"] == p } }
        val m = when (f["grant_type"]) {
            "password" -> byPhone(f["username"]).takeIf { f["username"] == acc["phone"] && f["password"] == (it?.get("password") ?: acc["password"]) }
            "app" -> byPhone(f["mobile"]).takeIf { f["mobile"] == acc["phone"] && f["code"] == acc["code"] }
            "refresh_token" -> refreshTokens[f["refresh_token"]] ?: throw Fail(401, 90002, "refresh token invalid")
            else -> null
        } ?: throw Fail(400, 90011, "账号或密码错误")
        statusFail()?.let { throw it }
        val access = UUID.randomUUID().toString()
        val refresh = UUID.randomUUID().toString()
        tokens[access] = m
        refreshTokens[refresh] = m
        val base = mapOf("access_token" to access, "refresh_token" to refresh, "token_type" to "Bearer", "expires_in" to 43200)
        if (f["grant_type"] == "refresh_token") return base + ("scope" to "server")
        val sources = codes(m, "permissions").mapIndexed { i, code ->
            mapOf("code" to code, "id" to i + 1, "is_show" to true, "level" to 1, "name" to code, "owned" to true,
                "pid" to 0, "remark" to "", "requestType" to 0, "sort" to i, "type" to 1, "url" to "")
        }
        return base + mapOf("scope" to listOf("server"), "aud" to listOf<String>(), "clientId" to "app", "iss" to "",
            "jti" to access, "sub" to m["phone"], "sources" to sources, "user_info" to userInfo(m))
    }

    /** Customer lists: scope (principal/participant of the caller, the pool as type 1), type, keyword, status, and a date range on the time_type field. */
    private fun crmList(c: Call): Page {
        if (c.vars["scope"] == "record") return recordList(c)
        val b = c.body.mapValues { (it.value as? List<*>)?.map { v -> "$v" } ?: "${it.value ?: ""}" }
        val scope = c.vars["scope"]
        val type = if (scope == "common_customer") "1" else b["customer_type"] as? String ?: "0"
        val key = when (b["time_type"]) { "2" -> "record_time"; "3" -> "record_next_time"; else -> "create_time" }
        val statuses = (b["status_ids"] ?: b["status_id"]) as? List<*> ?: emptyList<String>()
        val (from, to) = listOf("start_date", "end_date").map { "${b[it] ?: ""}" }
        val all = c.items.filter { i ->
            val day = "${(if (key == "create_time") i else i["record_infos"] as? Map<*, *>)?.get(key) ?: ""}".take(10)
            (type == "0" || "${i["type"]}" == type) && "${i["name"]}".contains("${b["keyword"] ?: ""}") &&
                (scope != "principal" || lists(i, "principal_infos", c.member!!)) && (scope != "participant" || lists(i, "participant_infos", c.member!!)) &&
                (statuses.isEmpty() || "${i["status_id"]}" in statuses) &&
                (from.isEmpty() || day.isNotEmpty() && day >= from) && (to.isEmpty() || day.isNotEmpty() && day <= to)
        }
        return page(Call(c.vars, b.filterValues { it is String } as Map<String, String>, c.body, c.items, c.coll, c.member), all)
    }

    /** Follow-up records, newest first: by customer type, keyword (content or customer name) and authors. */
    private fun recordList(c: Call): Page {
        val customers = collections["crm_customers"]!!.associateBy { it["id"] }
        val type = "${c.body["customer_type"] ?: "0"}"; val key = "${c.body["keyword"] ?: ""}"
        val users = (c.body["search_user_ids"] as? List<*>).orEmpty().map { "$it" }
        val all = records().reversed().filter { r -> val cu = customers[r["customer_id"]]
            (type == "0" || "${cu?.get("type")}" == type) && (key.isEmpty() || "${r["content"]}".contains(key) || "${cu?.get("name")}".contains(key)) &&
                (users.isEmpty() || "${(r["user_info"] as Map<*, *>)["id"]}" in users) }.map { recordView(it, c.member!!) }
        return page(Call(c.vars, c.body.mapValues { "${it.value}" }, c.body, c.items, c.coll, c.member), all)
    }

    private fun records() = collections.getOrPut("crm_records") { mutableListOf() }

    /** Whether customer [i] lists member [m] among its people under [key] (principal_infos, participant_infos). */
    private fun lists(i: Item, key: String, m: Item) = (i[key] as? List<*>).orEmpty().any { "${(it as Map<*, *>)["id"]}" == m["id"] }

    /** One customer table: the firm's customers created in customer management join those seeded for projects. */
    private fun projectCustomers(): List<Item> = collections["customers"].orEmpty() + collections["crm_customers"].orEmpty().map { i ->
        mutableMapOf("id" to i["id"], "customer_id" to i["id"], "name" to i["name"], "customer_max_category" to i["customer_max_category"], "contacts" to i["contact_infos"])
    }

    /** The member ids a project names as its lawyers, stored as ids (the create form) or as {userId, name}. */
    private fun lawyers(p: Item, keys: List<String> = listOf("primaryLawyers", "lesserLawyers", "pioneerLawyers")) =
        keys.flatMap { (p[it] as? List<*>).orEmpty() }.map { "${(it as? Map<*, *>)?.get("userId") ?: it}" }

    /** The customer ids a project holds: customerIds (seeded, edited) or customers [{customerId}] (the create form). */
    private fun customerIds(p: Item) = (p["customerIds"] as? List<*>).orEmpty().map { "$it" } +
        (p["customers"] as? List<*>).orEmpty().map { "${(it as Map<*, *>)["customerId"]}" }

    /**
     * Conflict check: the stored customers (but the checked side's [own]) and the projects (but [self]) that bear one of the
     * names checked, the own customers' names and [others] (opposite parties, new customers), grouped by that name.
     */
    private fun conflicts(self: Any?, own: List<String>, others: List<*>): Map<String, Any?> {
        val customers = collections["customers"].orEmpty() + collections["crm_customers"].orEmpty()
        val names = (customers.filter { "${it["id"]}" in own }.map { "${it["name"]}" } + others.map { "$it".trim() }).filter { it.isNotEmpty() }.distinct()
        val projects = collections["projects"].orEmpty().filter { it["id"] != self }
        fun info(p: Item, role: String) = mapOf("project_id" to p["id"], "project_name" to p["projectName"], "project_status" to p["projectStatus"],
            "project_scope" to p["projectType"], "participants_info" to lawyers(p, listOf("primaryLawyers")).map(::person), "role" to role, "create_date" to p["createTime"])
        fun role(p: Item, name: String) = when {
            customerIds(p).any { id -> customers.any { "${it["id"]}" == id && it["name"] == name } } -> "客户"
            name in (p["oppositeParty"] as? List<*>).orEmpty() -> "对方当事人"
            else -> null
        }
        return mapOf(
            "customer_conflict" to names.mapNotNull { n -> customers.filter { it["name"] == n && "${it["id"]}" !in own }.takeIf { it.isNotEmpty() }?.let { hits ->
                mapOf("search_name" to n, "conflict_info" to hits.map { cu -> mapOf("pro_main_part_name" to n, "first_add_time" to cu["create_time"],
                    "project_info" to projects.filter { "${cu["id"]}" in customerIds(it) }.map { info(it, "客户") }) }) } },
            "project_conflict" to names.mapNotNull { n -> projects.mapNotNull { p -> role(p, n)?.let { info(p, it) } }.takeIf { it.isNotEmpty() }
                ?.let { mapOf("customer_name" to n, "conflict_info" to it) } })
    }

    /** The stored projects a customer is linked to (crm_project_links: customer_id, project_id). */
    private fun linkedProjects(customer: String) = collections["crm_project_links"].orEmpty().filter { it["customer_id"] == customer }
        .mapNotNull { l -> collections["projects"].orEmpty().firstOrNull { it["id"] == l["project_id"] } }

    /** A follow-up record as its reader sees it: is_deleted marks the comments the reader wrote (and so may delete). */
    @Suppress("UNCHECKED_CAST")
    private fun recordView(r: Item, reader: Item) = LinkedHashMap(r).apply {
        put("message_infos", (r["message_infos"] as List<Item>).map { m -> LinkedHashMap(m).apply { put("is_deleted", m["author_id"] == reader["id"]) } })
    }

    /** Stores a follow-up record and makes it the customer's latest (record_infos of the lists). */
    private fun crmRecord(c: Call): Any {
        val now = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(Date())
        val next = "${c.body["next_record_time"] ?: ""}".takeIf { it.isNotEmpty() }?.replace(' ', 'T')?.plus(":00")
        val r = LinkedHashMap(c.body).apply { remove("next_record_time"); put("id", "${++seq}"); put("create_time", now); put("record_next_time", next)
            put("user_info", mapOf("id" to c.member!!["id"], "username" to c.member["name"])); put("message_infos", mutableListOf<Item>()) }
        c.items += r
        collections["crm_customers"]!!.filter { it["id"] == c.body["customer_id"] }.forEach { it["record_infos"] = mapOf("record_time" to now, "record_next_time" to next) }
        return mapOf<String, Any>()
    }

    /** Batch operations on customers: 3 to signed, 4 into the pool, 5 to development, 6 transfer, 7 picked from the pool. */
    @Suppress("UNCHECKED_CAST")
    private fun crmBatch(c: Call): Any {
        val ids = (c.body["customer_ids"] as List<*>).map { "$it" }
        val people = { ps: List<*> -> ps.map(::person) }
        val status = { i: Item, id: Any? -> i["status_id"] = id; i["status_name"] = collections["crm_categories"].orEmpty().firstOrNull { it["id"] == id }?.get("name") }
        c.items.filter { "${it["id"]}" in ids }.forEach { i ->
            when ("${c.body["operation_type"]}".substringBefore('.')) {
                "3" -> { val sign = c.body["sign_customer_info"] as Map<String, Any?>; i.putAll(sign); i["type"] = 3; status(i, sign["status_id"]) }
                "4" -> { i["type"] = 1; i["principal_infos"] = listOf<Any>(); i["update_common_customer_time"] = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(Date()) }
                "5" -> { i["type"] = 2; status(i, c.body["develop_customer_status_id"]) }
                "6" -> i["principal_infos"] = people(c.body["transfer_customer_ids"] as List<*>)
                "7" -> { i["type"] = 2; i["principal_infos"] = people(listOf(c.member!!["id"])) }
            }
        }
        return mapOf<String, Any>()
    }

    /** A customer as the create/edit form sends it, with its status name and people filled in. */
    private fun crmFields(c: Call): Item {
        val people = { k: String -> (c.body[k] as? List<*>).orEmpty().map(::person) }
        val status = collections["crm_categories"].orEmpty().firstOrNull { it["id"] == c.body["status_id"] }
        return LinkedHashMap(c.body).apply { put("status_name", status?.get("name"))
            put("principal_infos", people("principal_ids")); put("participant_infos", people("participant_ids")) }
    }

    private fun crmCreate(c: Call): Any {
        val item = crmFields(c).apply {
            put("id", "${++seq}")
            put("user_name", c.member!!["name"]); put("create_time", SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(Date()))
        }
        c.items += item
        return mapOf("customer_id" to item["id"], "status" to "success")
    }

    private fun userInfo(m: Item): Map<String, Any?> {
        val days = if (status == FirmStatus.TRIAL) 30 else 365
        val expire = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(System.currentTimeMillis() + days * 86400000L))
        return mapOf("accountId" to m["id"], "userId" to m["id"], "username" to m["phone"], "name" to m["name"],
            "phone" to m["phone"], "accountNonExpired" to true, "accountNonLocked" to true, "credentialsNonExpired" to true,
            "enabled" to true, "attributes" to mapOf<String, Any>(), "bookStatus" to 0, "defaultIcon" to false,
            "authorities" to codes(m, "permissions").map { mapOf("authority" to it) },
            "firmId" to m["lawFirmId"], "orgId" to m["orgId"], "orgName" to m["orgName"], "firstLogin" to (m["firstLogin"] ?: false),
            "headColor" to m["head_color"], "headImage" to m["head_image"], "helpOpenId" to "", "hourlyWage" to 0,
            "isBigDataUser" to false, "isCooperate" to (m["cooperate"] ?: false), "isSuper" to (m["isSuper"] ?: false), "isTimingAdmin" to (m["isTimingAdmin"] ?: false),
            "isTrial" to if (status == FirmStatus.TRIAL) "1" else "0", "password" to "", "position" to (m["position"] ?: ""),
            "remark" to "", "scanAllProject" to true, "workforce" to true, "expireDate" to expire)
    }

    private fun profile(m: Item) = mapOf("id" to m["id"], "name" to m["name"], "avatar" to m["head_image"],
        "colorFlag" to m["head_color"], "phone" to m["phone"], "orgId" to m["orgId"], "orgName" to m["orgName"],
        "lawyerName" to m["lawFirmName"])

    /** Court fees by 《诉讼费用交纳办法》 (国务院令第481号) Art. 13-16; a fixed range "lo-hi" where the rule gives one. */
    private fun briefFee(c: Call): Any {
        val q = c.query
        val amt = q["subject_matter"]?.toDoubleOrNull() ?: 0.0
        val steps = listOf(1e5 to .025, 2e5 to .02, 5e5 to .015, 1e6 to .01, 2e6 to .009, 5e6 to .008, 1e7 to .007, 2e7 to .006, Double.MAX_VALUE to .005)
        val byProperty = if (amt <= 0) 0.0 else 50 + steps.foldIndexed(0.0) { i, s, (top, rate) ->
            val low = if (i == 0) 1e4 else steps[i - 1].first; s + (minOf(amt, top) - low).coerceAtLeast(0.0) * rate }
        val over = { from: Double, to: Double, rate: Double -> (minOf(amt, to) - from).coerceAtLeast(0.0) * rate }
        val fixed = { lo: Double, hi: Double, extra: Double -> listOf(lo + extra, hi + extra) }
        var fee = when (q["case_type"]) {
            "1" -> fixed(byProperty, byProperty, 0.0)
            "2" -> fixed(50.0, 300.0, over(2e5, Double.MAX_VALUE, .005))
            "3" -> fixed(100.0, 500.0, over(5e4, 1e5, .01) + over(1e5, Double.MAX_VALUE, .005))
            "5" -> if (q["is_property"] == "1") fixed(byProperty, byProperty, 0.0) else fixed(500.0, 1000.0, 0.0)
            "6" -> fixed(10.0, 10.0, 0.0)
            "7" -> fixed(100.0, 100.0, 0.0)
            "8" -> fixed(50.0, 50.0, 0.0)
            else -> fixed(50.0, 100.0, 0.0)
        }
        if (q["is_full"] == "0") fee = fee.map { it / 2 }
        val apply = when (q["other_fee_type"]) {
            "2" -> fixed(byProperty / 3, byProperty / 3, 0.0)
            "3" -> fixed(100.0, 100.0, 0.0)
            "4" -> fixed(400.0, 400.0, 0.0)
            "5" -> minOf(byProperty / 2, 3e5).let { fixed(it, it, 0.0) }
            "6" -> fixed(1000.0, 10000.0, 0.0)
            "7", "8" -> fixed(1000.0, 5000.0, 0.0)
            "9", "10" -> fixed(1000.0, 1000.0, 0.0)
            else -> null
        }
        val text = { r: List<Double> -> r.map { String.format("%.2f", it) }.distinct().joinToString("-") }
        return mapOf("total" to text(if (apply == null) fee else fee.zip(apply) { a, b -> a + b }),
            "data" to listOfNotNull(mapOf("案件受理费" to text(fee)), apply?.let { mapOf("申请费" to text(it)) }))
    }

    private fun decode(s: String) = s.split('&').filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
    }

    @Suppress("UNCHECKED_CAST")
    private fun answer(ex: HttpExchange, path: String): Any? {
        val segs = segments(path)
        val r = routes.firstOrNull { r -> r.method == ex.requestMethod && r.parts.size == segs.size &&
            r.parts.zip(segs).all { (p, s) -> p.startsWith("{") || p == s } } ?: throw Fail(404, 404, "no route: ${ex.requestMethod} $path")
        val member = if (r.open) null else
            (tokens[ex.requestHeaders.getFirst("Authorization")?.substringAfterLast(' ')] ?: throw Fail(401, 90002, "token invalid"))
                .also { statusFail()?.let { throw it } }
        val text = ex.requestBody.reader().readText().trim()
        val body: Item = when {
            text.startsWith("{") -> gson.fromJson(text, Map::class.java) as Item
            text.startsWith("[") -> mutableMapOf("items" to gson.fromJson(text, List::class.java))
            else -> decode(text).toMutableMap()
        }
        val vars = r.parts.zip(segs).filter { it.first.startsWith("{") }.associate { it.first.trim('{', '}') to it.second }
        val call = Call(vars, decode(ex.requestURI.rawQuery ?: ""), body, collections.getOrPut(r.coll) { mutableListOf() }, r.coll, member)
        return shapes[r.shape]!!(ops[r.op]!!(call))
    }

    init {
        http.createContext("/") { ex ->
            val path = ex.requestURI.path
            requests += "${ex.requestMethod} $path"
            val (code, out) = try {
                synchronized(this) { 200 to answer(ex, path) }
            } catch (f: Fail) {
                f.status to mapOf("code" to f.code, "msg" to f.message)
            } catch (r: Calculators.Refused) {
                400 to mapOf("code" to 400, "msg" to r.message, "error_description" to r.message)
            } catch (e: Exception) {
                500 to mapOf("code" to 500, "msg" to e.toString())
            }
            val bytes = gson.toJson(out).toByteArray()
            ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            ex.sendResponseHeaders(code, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
    }

    companion object {
        @JvmStatic
        fun start(): StandInServer = StandInServer(
            StandInServer::class.java.getResource("/standin-seed.json")?.readText()
                ?: File("stubs/server/resources/standin-seed.json").readText()
        ).also { it.http.start() }

        @JvmStatic
        fun main(args: Array<String>) = println(start().baseUrl)
    }
}
