/*
 * Turns push-notification payloads into screen navigation. A payload arrives either as a string
 * map of push extras, which extras2MsgEventBean copies field by field into a MsgEventBean, or as a
 * JSON string parsed by Gson. Both reach the public MsgEventBean overload, which drops event type
 * 0 and prefers appSource over source unless appSource is -1. The private jump then picks the home
 * page for sources 12 and 13, or asks getOpenIntent for an intent keyed on the source code, and
 * starts it with FLAG_ACTIVITY_NEW_TASK. Some sources navigate inside getOpenIntent itself and
 * return null, so nothing more is started.
 */
package com.sysator.cicada.push

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.google.gson.Gson
import com.sysator.cicada.WebViewActivity
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.base.provider.TokenProvider
import com.sysator.cicada.bean.MsgEventBean
import com.sysator.cicada.calender.CalendarActivity
import com.sysator.cicada.case_.CaseSourceDetailAct
import com.sysator.cicada.cooperate.activity.approval2.detail.ApprovalDetailV2Activity
import com.sysator.cicada.cooperate.activity.projectdetail.ProjectDetailInterceptor
import com.sysator.cicada.cooperate.activity.projectdetail.finance.ProjectFinanceFragment
import com.sysator.cicada.tools.approval.content.ApprovalContentActivity
import com.sysator.cicada.tools.approval.finance.FinanceApprovalContentActivity
import com.sysator.cicada.tools.customer.details.CustomerDetailsActivity
import com.sysator.cicada.utils.LogUtils
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.startHomePage
import com.sysator.cicada.teamInviteUser
import com.sysator.cicada.lawFirmInviteUser
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds no fields, so the shared companion instance and any newly constructed instance behave the
 * same.
 */
class PushJump {

    /**
     * Entry point for raw push extras: the map is converted to a bean, logged, and forwarded only
     * when the conversion produced a bean.
     */
    fun jump(context: Context, extraMap: Map<String, String>) {
        val msgEventBean = extras2MsgEventBean(extraMap)
        LogUtils.e(javaClass.simpleName + "推送bean dbg==", msgEventBean.toString())
        if (msgEventBean != null) {
            jump(context, msgEventBean)
        }
    }

    /**
     * 链接参数跳转方式
     */
    fun jump(context: Context, content: String) {
        // Parsing relies on Gson matching JSON keys to MsgEventBean's fields, not on the key table
        // in extras2MsgEventBean. A null result, as Gson gives for empty input, ends the call
        // without navigation.
        val msgEventBean = Gson().fromJson(content, MsgEventBean::class.java) ?: return
        jump(context, msgEventBean)
    }

    /**
     * 推送跳转
     */
    fun jump(context: Context, msgEventBean: MsgEventBean) {
        //EventType 为0的直接禁用跳转
        if (msgEventBean.eventType == 0) return
        // An appSource of -1 counts as unset and falls back to source. For example, appSource -1
        // with source 10 routes as 10, while appSource 11 wins over any source.
        val pushSource = if (msgEventBean.appSource != -1) msgEventBean.appSource else msgEventBean.source
        jump(context, pushSource, msgEventBean)
    }

    /**
     * Builds an Intent for a source code without starting it. Cases 1 to 5 and 8 either navigate
     * through ProjectDetailInterceptor or show a toast, and return null. Unknown codes also return
     * null. Missing ids are passed as empty strings in most branches.
     */
    fun getOpenIntent(context: Context, source: Int, msgEventBean: MsgEventBean): Intent? {
        var intent: Intent? = null
        when (source) {
            // A project scope of "4" is treated as a message that no longer exists: a toast is
            // shown instead of opening the project.
            1, 5 -> if (msgEventBean.projectScope != "4") { //项目类型
                ProjectDetailInterceptor.goProjectDetailActivity(context, msgEventBean.caseID ?: "", "")
            } else {
                ToastUtils.showToast("消息不存在或已失效")
            }
            2, 8 ->  //任务修改类型  任务完成时间 ，任务完成状态
                ProjectDetailInterceptor.goTaskDetailActivity(context, msgEventBean.caseID
                        ?: "", msgEventBean.stageID
                        ?: "", msgEventBean.taskID ?: "")
            3 ->  //新增任务
                ProjectDetailInterceptor.goTaskListActivity(context, msgEventBean.caseID
                        ?: "", msgEventBean.projectScope
                        ?: "", msgEventBean.stageID ?: "")
            4 -> ProjectDetailInterceptor.goProjectDetailActivity(context, msgEventBean.caseID
                    ?: "", "")
            6 -> { //团队邀请通知
                intent = Intent(context, WebViewActivity::class.java)
                intent.putExtra("title", "团队邀请通知")
                // The invite link is built from the message id plus the whole bean.
                intent.putExtra("link", teamInviteUser(msgEventBean.messageId ?: "", msgEventBean))
            }
            7 -> //日程
                intent = CalendarActivity.openTaskDetail(context, msgEventBean.calendarEventId ?: "")
            // The cookie carries the access token without its scheme prefix. A token "Bearer abc"
            // gives substring " abc", which trims to "abc", so the cookie becomes
            // userInfo={"access_token":"abc"}. A JSONException from put is printed and leaves
            // intent null.
            9 -> try {
                val lfToken = JSONObject()
                val ac = TokenProvider.get().accessToken
                lfToken.put("access_token", ac.substring(ac.indexOf(" ")).trim { it <= ' ' })
                val cookie = "userInfo=$lfToken"
                intent = Intent(context, WebViewActivity::class.java)
                intent.putExtra("title", "律所邀请通知")
                intent.putExtra("link", lawFirmInviteUser(msgEventBean))
                intent.putExtra("cookie", cookie)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            10 ->                 // 通用审批消息
                intent = if (SessionProvider.get().isCooperateVersion) {
                    ApprovalDetailV2Activity.buildIntent(context, msgEventBean.approvalId, msgEventBean.type)
                } else {
                    ApprovalContentActivity.getIntent(context, msgEventBean.approvalId, msgEventBean.type)
                }
            11 ->                 // 合同审批消息
                intent = if (SessionProvider.get().isCooperateVersion) {
                    ApprovalDetailV2Activity.buildFinanceManageIntent(context, msgEventBean.contractId, financeType = ProjectFinanceFragment.FinanceType.CONTRACT)
                } else {
                    FinanceApprovalContentActivity.getIntent(
                            context,
                            fromNotice = true,
                            financeType = 5,
                            manageId = msgEventBean.contractId
                    )
                }
            12 ->                 // 发票审批消息
                intent = if (SessionProvider.get().isCooperateVersion) {
                    ApprovalDetailV2Activity.buildFinanceManageIntent(context, msgEventBean.invoiceId, financeType = ProjectFinanceFragment.FinanceType.INVOICE)
                } else {
                    FinanceApprovalContentActivity.getIntent(
                            context,
                            fromNotice = true,
                            financeType = 6,
                            manageId = msgEventBean.invoiceId
                    )
                }
            13 ->                 // 盖章审批消息
                intent = if (SessionProvider.get().isCooperateVersion) {
                    ApprovalDetailV2Activity.buildFinanceManageIntent(context, msgEventBean.stampId, financeType = ProjectFinanceFragment.FinanceType.STAMP)
                } else {
                    FinanceApprovalContentActivity.getIntent(
                            context,
                            fromNotice = true,
                            financeType = 4,
                            manageId = msgEventBean.stampId
                    )
                }
            14 ->                 // 收款审批消息
                intent = if (SessionProvider.get().isCooperateVersion) {
                    // Income approval is the only finance kind that passes both manageId and
                    // financeId.
                    ApprovalDetailV2Activity.buildFinanceManageIntent(context, msgEventBean.manageId, msgEventBean.financeId, ProjectFinanceFragment.FinanceType.INCOME)
                } else {
                    FinanceApprovalContentActivity.getIntent(
                            context,
                            fromNotice = true,
                            financeType = 7,
                            financeId = msgEventBean.financeId,
                            manageId = msgEventBean.manageId
                    )
                }
            15 ->                 // 付款审批消息
                intent = if (SessionProvider.get().isCooperateVersion) {
                    ApprovalDetailV2Activity.buildFinanceManageIntent(context, msgEventBean.expendId, financeType = ProjectFinanceFragment.FinanceType.PAY)
                } else {
                    FinanceApprovalContentActivity.getIntent(
                            context,
                            fromNotice = true,
                            financeType = 8,
                            manageId = msgEventBean.expendId
                    )
                }
            17 ->                 // 推送公告
                intent = WebViewActivity.open(context, "公告详情", "http://notice.example/notice.html?id=" + Uri.encode(msgEventBean.announcementId ?: "") + "&auth=" + TokenProvider.get().accessToken + "&logo=" + TokenProvider.get().clientLogo + "&url=https://api.example&time=" + System.currentTimeMillis())
            18 ->                 // 客户详情
                if (!TextUtils.isEmpty(msgEventBean.customerType)) {
                    intent = CustomerDetailsActivity.newIntent(context, msgEventBean.customerId
                            ?: "", msgEventBean.customerType, "3" == msgEventBean.customerType)
                } else {
                    LogUtils.e("DBG==", "客户详情推送customerType为空")
                }
            19 -> {                 // 案源详情
                // The release id is passed as the single extra, under "releaseId".
                intent = Intent(context, CaseSourceDetailAct::class.java)
                intent.putExtra("releaseId", msgEventBean.releaseId)
            }
            else -> {
                intent = null
            }
        }
        return intent
    }

    /**
     * Sources 12 and 13 bypass getOpenIntent and use the intent from startHomePage with tabIndex 1
     * and toolsIndex 2. Every other source gets whatever getOpenIntent returns, and null means
     * nothing is launched here.
     */
    private fun jump(context: Context, pushSource: Int, msgEventBean: MsgEventBean) {
        // 发票和盖章审批消息打开首页
        val intent = if (pushSource == 12 || pushSource == 13) {
            startHomePage(context, tabIndex = 1, toolsIndex = 2)
        } else {
            getOpenIntent(context, pushSource, msgEventBean)
        }
        intent?.apply {
            // The flag is needed because the context may not be an Activity, and Android rejects
            // startActivity from a non-Activity context without NEW_TASK.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(this)
        }
    }

    /**
     * Copies known push extra keys into a fresh bean, leaving each field at its default when its
     * key is absent. A null map gives null. Keys are matched exactly, and their casing varies, for
     * example "TaskID" and "project_id".
     */
    private fun extras2MsgEventBean(extras: Map<String, String>?): MsgEventBean? {
        if (extras == null) return null
        val msgEventBean = MsgEventBean()
        if (extras.containsKey("messageId")) {
            msgEventBean.messageId = extras["messageId"]
        }
        if (extras.containsKey("project_number")) {
            msgEventBean.caseCode = extras["project_number"]
        }
        if (extras.containsKey("project_id")) {
            msgEventBean.caseID = extras["project_id"]
        }
        if (extras.containsKey("TaskID")) {
            msgEventBean.taskID = extras["TaskID"]
        }
        // ToUser takes precedence, and to_user is read only when ToUser is absent.
        if (extras.containsKey("ToUser")) {
            msgEventBean.toUser = extras["ToUser"]
        } else if (extras.containsKey("to_user")) {
            msgEventBean.toUser = extras["to_user"]
        }
        if (extras.containsKey("InvitOrgID")) {
            msgEventBean.invitOrgID = extras["InvitOrgID"]
        }
        if (extras.containsKey("CalendarEventId")) {
            msgEventBean.calendarEventId = extras["CalendarEventId"]
        }
        if (extras.containsKey("EventType")) {
            // Numeric extras are parsed with toInt, so their values must be decimal integer
            // strings such as "10".
            msgEventBean.eventType = (extras["EventType"] ?: "-1").toInt()
        }
        //任务项目
        if (extras.containsKey("project_category")) {
            // The category is stored as caseType, and a missing value becomes the empty string.
            msgEventBean.caseType = extras["project_category"] ?: ""
        }
        if (extras.containsKey("source") || extras.containsKey("Source")) {
            // When both spellings are present, the lowercase "source" value wins.
            msgEventBean.source = (extras["source"] ?: extras["Source"] ?: "-1").toInt()

        }
        if (extras.containsKey("AppSource")) {
            // AppSource is kept separately from source; the public jump overload uses it whenever
            // it is not -1.
            msgEventBean.appSource = (extras["AppSource"] ?: "-1").toInt()
        }
        if (extras.containsKey("project_scope")) {
            msgEventBean.projectScope = extras["project_scope"]
        }
        if (extras.containsKey("parent_id")) {
            msgEventBean.parentId = extras["parent_id"]
        }
        if (extras.containsKey("InviteID")) {
            msgEventBean.inviteID = extras["InviteID"]
        }
        if (extras.containsKey("approve_id")) {
            msgEventBean.approvalId = extras["approve_id"]
        }
        if (extras.containsKey("stamp_id")) {
            msgEventBean.stampId = extras["stamp_id"]
        }
        if (extras.containsKey("invoice_id")) {
            msgEventBean.invoiceId = extras["invoice_id"]
        }
        if (extras.containsKey("contract_id")) {
            msgEventBean.contractId = extras["contract_id"]
        }
        if (extras.containsKey("customer_type")) {
            msgEventBean.customerType = extras["customer_type"]
        }
        if (extras.containsKey("announcement_id")) {
            msgEventBean.announcementId = extras["announcement_id"]
        }
        if (extras.containsKey("customer_id")) {
            msgEventBean.customerId = extras["customer_id"]
        }
        if (extras.containsKey("manage_id")) {
            msgEventBean.manageId = extras["manage_id"]
        }
        if (extras.containsKey("finance_id")) {
            msgEventBean.financeId = extras["finance_id"]
        }
        if (extras.containsKey("StageID")) {
            msgEventBean.stageID = extras["StageID"]
        }
        if (extras.containsKey("expend_id")) {
            msgEventBean.expendId = extras["expend_id"]
        }
        // type falls back to EventType. So a payload with no "type" but EventType "10" gets both
        // type 10 and eventType 10.
        if (extras.containsKey("type")) { //审批相关推送类型
            msgEventBean.type = (extras["type"] ?: "-1").toInt()
        } else if (extras.containsKey("EventType")) {
            msgEventBean.type = (extras["EventType"] ?: "-1").toInt()
        }
        return msgEventBean
    }

    companion object {
        /**
         * The instance is created on first access. Kotlin's default lazy mode synchronizes
         * initialization, so concurrent first calls share one instance.
         */
        val instance by lazy { PushJump() }
    }
}
