/*
 * Holds one approval record that Gson reads from snake_case JSON keys, and turns its raw integer
 * codes into display text. Status, stage, type and operate flags are plain Ints compared against
 * fixed codes, so a null or unknown code falls through to an empty label or false. getStateName
 * chooses between the stage status and the overall status. It reads the logged-in user from
 * SessionProvider each time it is called.
 */
package com.sysator.cicada.cooperate.entity

import com.google.gson.annotations.SerializedName
import com.sysator.cicada.orPlaceHolder
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.cooperate.activity.create.ApprovalType

class ApprovalRecordV2{
    var id: String? = null

    @SerializedName("law_firm_id")
    var lawFirmId: String? = null

    @SerializedName("event_name")
    var eventName: String? = null

    var content: ApprovalContentV2? = null

    var money: String? = null

    var remark: String? = null

    var callback: String? = null

    // 申请人
    @SerializedName("create_user_dict")
    var createUser: MemberBean? = null

    /**
     * 审批总状态
     */
    @SerializedName("approve_status")
    var approvalStatus: Int? = null

    // 行为类型
    @SerializedName("approve_type")
    var approvalType: Int? = null

    @SerializedName("create_date")
    var createDate: String? = null

    @SerializedName("deal_date")
    var dealDate: String? = null // 最后操作时间

    // 处理人
    @SerializedName("deal_user_dict")
    var dealUser: MemberBean? = null

    /**
     * 状态：1:审批中/待我审批 2:已通过 3:已驳回 4:已撤回
     */
    @SerializedName("stage_approve_status")
    var currentApprovalStatus: Int? = null

    /**
     * 0否 1是
     */
    @SerializedName("is_last_stage")
    var isLastStage: Int? = null

    /**
     * True only when is_last_stage is exactly 1; null and 0 both count as not last.
     */
    fun isCurrentLastStage() = isLastStage == 1

    /**
     * Returns the text after the last slash, e.g. "x/y/42" gives "42". A null callback gives null;
     * no slash, a slash only at index 0, or a trailing slash gives an empty string.
     */
    fun parseProjectIdFromCallBack(): String? {
        return callback?.let {
            val index = it.lastIndexOf("/")
            if (index > 0) {
                return@let it.substring(startIndex = index + 1)
            }
            ""
        }
    }

    // 当前申请是否可操作
    @SerializedName("user_operation")
    var userCanOperate: Int? = null

    val isUserCanOperate: Boolean @JvmName("isUserCanOperateProp") get() = isUserCanOperate()
    fun isUserCanOperate() = userCanOperate == 1

    /**
     * Compares against the STAMP type code, so a null approvalType also shows money.
     */
    fun shouldShowMoney() = approvalType != ApprovalType.STAMP.type

    /**
     * 按审批类型拼接金额标签与金额
     */
    fun buildApprovalMoneyString(): String {
        // Label chosen by approvalType, then a colon, then money through orPlaceHolder; an
        // unmatched type leaves only the colon and amount. The project cases match on
        // ApprovalType.value while the others match on .type.
        return StringBuilder().apply {
            append(
                when (approvalType) {
                    ApprovalType.CREATE_PROJECT.value,
                    ApprovalType.STOP_PROJECT.value,
                    ApprovalType.ACTIVE_PROJECT.value,
                    ApprovalType.FILE_PROJECT.value,
                    ApprovalType.DEPRECATED_PROJECT.value -> "案件标的"
                    ApprovalType.CONTRACT.type -> "合同金额"
                    ApprovalType.PAY.type -> "支出总金额"
                    ApprovalType.INCOME.type -> "收款金额"
                    ApprovalType.INVOICE.type -> "发票金额"
                    else -> ""
                }
            )
            append(":")
            append(money.orPlaceHolder())
        }.toString()
    }

    val approvalTypeName: String
        get() {
            // Codes 11–15 and 21–25 each map to a fixed label; any other value, including null,
            // gives an empty string.
            return  when(approvalType){
                11 -> "立项审批"
                12 -> "归档审批"
                13 -> "中止审批"
                14 -> "激活审批"
                15 -> "作废审批"
                21 -> "合同审批"
                22 -> "用章审批"
                23 -> "开票审批"
                24 -> "收款审批"
                25 -> "支出审批"
                else -> ""
            }
        }

    /**
     * sourceType 1 reads the stage status and prefixes the handler, or 我 when the handler is the
     * logged-in user, e.g. stage status 3 handled by that user gives 我已驳回. Any other sourceType
     * reads the overall status and names the handler only for a rejection.
     */
    fun getStateName(sourceType: Int): String {
        return if (sourceType == 1) {
            when (currentApprovalStatus) {
                1 -> "待审批"
                2 -> "${getOperateUserName() ?: ""}已通过"
                3 -> "${getOperateUserName() ?: ""}已驳回"
                4 -> "${getOperateUserName() ?: ""}已撤回"
                else -> ""
            }
        } else {
            when (approvalStatus) {
                1 -> "审批中"
                2 -> "已通过"
                3 -> "${dealUser?.username  ?: ""}已驳回"
                4 -> "已撤回"
                else -> ""
            }
        }
    }

    /**
     * 处理人是当前登录用户时显示“我”，否则显示处理人姓名
     */
    private fun getOperateUserName(): String? {
        // Compares ids, so with no dealUser the left side is null and the result depends on
        // whether the session userId is null too.
        return if (dealUser?.id == SessionProvider.get().userId) {
            "我"
        } else {
            dealUser?.username
        }
    }

}
